package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the interface utilisation report.
 */
public class IntfUtilisation {
}
