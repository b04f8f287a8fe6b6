package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the forecast report.
 */
public class ForecastReport {
}
