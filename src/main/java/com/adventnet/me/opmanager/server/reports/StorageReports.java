package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the storage device report.
 */
public class StorageReports {
}
