package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA echo errors report.
 */
public class IpslaEchoErrorsReport {
}
