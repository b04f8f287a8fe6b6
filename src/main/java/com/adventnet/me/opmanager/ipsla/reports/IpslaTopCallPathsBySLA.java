package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA top call paths by SLA report.
 */
public class IpslaTopCallPathsBySLA {
}
