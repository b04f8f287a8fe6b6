package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the WAN link utilisation report.
 */
public class WanLinksUtilReport {
}
