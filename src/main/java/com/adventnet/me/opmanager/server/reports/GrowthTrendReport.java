package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the growth trend report.
 */
public class GrowthTrendReport {
}
