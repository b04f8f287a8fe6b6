package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU fan speed report.
 */
public class GPUFanSpeedReport {
}
