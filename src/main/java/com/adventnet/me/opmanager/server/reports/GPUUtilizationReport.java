package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the GPU utilisation report.
 */
public class GPUUtilizationReport {
}
