package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the top storage-usage report.
 */
public class TopNStorageReport {
}
