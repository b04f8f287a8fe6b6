package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the disk space utilisation report.
 */
public class DiskSpaceUtilization {
}
