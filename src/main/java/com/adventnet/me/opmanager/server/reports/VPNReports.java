package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the VPN tunnel report.
 */
public class VPNReports {
}
