package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the disk space report.
 */
public class DiskSpaceReports {
}
