package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the process report.
 */
public class ProcessReport {
}
