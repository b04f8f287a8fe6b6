package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the WAN IP availability report.
 */
public class WANIPReports {
}
