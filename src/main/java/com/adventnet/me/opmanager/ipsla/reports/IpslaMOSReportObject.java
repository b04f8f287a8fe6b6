package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA MOS report.
 */
public class IpslaMOSReportObject {
}
