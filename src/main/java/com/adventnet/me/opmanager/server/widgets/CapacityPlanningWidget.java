package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the capacity-planning widget.
 */
public class CapacityPlanningWidget {
}
