package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the interface errors and discards report.
 */
public class ErrorsAndDiscardsReport {
}
