package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the forecast trend report.
 */
public class ForecastTrendReports {
}
