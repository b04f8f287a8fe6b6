package com.adventnet.me.opmanager.server.widgets;

/**
 * Data source of the top storage-usage widget.
 */
public class TopNStorageWidget {
}
