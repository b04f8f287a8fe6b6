package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the interface traffic report.
 */
public class InterfaceReports {
}
