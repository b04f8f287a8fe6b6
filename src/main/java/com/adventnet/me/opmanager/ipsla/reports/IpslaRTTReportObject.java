package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA RTT report.
 */
public class IpslaRTTReportObject {
}
