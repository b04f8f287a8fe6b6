package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the device overview report.
 */
public class OverviewReports {
}
