package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA echo RTT report.
 */
public class IpslaEchoRttReport {
}
