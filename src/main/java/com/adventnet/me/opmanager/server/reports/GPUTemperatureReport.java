package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU temperature report.
 */
public class GPUTemperatureReport {
}
