package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA packet loss report.
 */
public class IpslaPacketLossReport {
}
