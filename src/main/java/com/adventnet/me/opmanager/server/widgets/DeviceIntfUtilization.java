package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the widget on one device's interface utilisation.
 */
public class DeviceIntfUtilization {
}
