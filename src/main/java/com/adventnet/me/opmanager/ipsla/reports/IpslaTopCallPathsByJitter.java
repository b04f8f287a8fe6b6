package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA top call paths by jitter report.
 */
public class IpslaTopCallPathsByJitter {
}
