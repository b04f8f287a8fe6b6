package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA latency report.
 */
public class IpslaLatencyReportObject {
}
