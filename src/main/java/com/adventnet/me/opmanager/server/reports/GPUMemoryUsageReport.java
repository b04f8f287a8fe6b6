package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU memory usage report.
 */
public class GPUMemoryUsageReport {
}
