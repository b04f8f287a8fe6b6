package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the storage forecast widget.
 */
public class StorageForecastWidget {
}
