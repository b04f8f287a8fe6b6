package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the availability report.
 */
public class AvailabilityReports {
}
