package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the report on chosen performance monitors.
 */
public class MonitorsReport {
}
