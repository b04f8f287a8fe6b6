package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA jitter report.
 */
public class IpslaJitterReportObject {
}
