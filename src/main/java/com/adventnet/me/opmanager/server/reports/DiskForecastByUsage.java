package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the disk forecast by usage report.
 */
public class DiskForecastByUsage {
}
