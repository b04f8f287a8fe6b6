package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA echo SLA violation report.
 */
public class IpslaEchoSLAViolation {
}
