package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the availability report on load-balancer members.
 */
public class LBChildAvailabilityReports {
}
