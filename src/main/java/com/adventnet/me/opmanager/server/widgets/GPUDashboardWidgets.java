package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the GPU dashboard widgets.
 */
public class GPUDashboardWidgets {
}
