package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the element availability widgets.
 */
public class ElementAvailabilityWidgets {
}
