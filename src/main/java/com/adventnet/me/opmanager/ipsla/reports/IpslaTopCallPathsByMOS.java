package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Data source of the IP SLA top call paths by MOS report.
 */
public class IpslaTopCallPathsByMOS {
}
