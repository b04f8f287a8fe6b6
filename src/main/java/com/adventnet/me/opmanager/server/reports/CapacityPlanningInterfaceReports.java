package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the capacity-planning report on interface traffic.
 */
public class CapacityPlanningInterfaceReports {
}
