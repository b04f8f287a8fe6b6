package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the widget on the top call paths by latency.
 */
public class IPSLATopCallPathsByLatency {
}
