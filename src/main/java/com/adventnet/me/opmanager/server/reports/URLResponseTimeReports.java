package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the URL response-time report.
 */
public class URLResponseTimeReports {
}
