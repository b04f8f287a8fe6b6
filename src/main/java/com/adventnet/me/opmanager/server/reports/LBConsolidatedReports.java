package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the consolidated load-balancer report.
 */
public class LBConsolidatedReports {
}
