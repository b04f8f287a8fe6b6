package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU health summary report.
 */
public class GPUHealthSummaryReport {
}
