package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the storage forecast report.
 */
public class StorageForecastReport {
}
