package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the periodic (time-series) report on interface traffic.
 */
public class InterfacePeriodicReport {
}
