package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA VoIP errors report.
 */
public class IpslaVoipErrorsReport {
}
