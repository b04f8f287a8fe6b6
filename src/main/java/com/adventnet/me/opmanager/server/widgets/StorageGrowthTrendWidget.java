package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the storage growth trend widget.
 */
public class StorageGrowthTrendWidget {
}
