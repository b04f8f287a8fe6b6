package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU power consumption report.
 */
public class GPUPowerConsumptionReport {
}
