package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the interface availability widgets, a kind of element availability widget.
 */
public class InterfaceElementAvailabilityWidgets extends ElementAvailabilityWidgets {
}
