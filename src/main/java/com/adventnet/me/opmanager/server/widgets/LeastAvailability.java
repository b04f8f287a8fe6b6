package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the least-availability widget.
 */
public class LeastAvailability {
}
