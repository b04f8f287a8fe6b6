/*
 * Holds what AdvancedReportsDataStore.readModule reads: component id to Component, and in each
 * component the upper-case column name to a Column carrying the upper-case SQL type.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.HashMap;
import java.util.Map;

/**
 * An advanced-report module: its components by id, each with its inventory columns (by upper-case
 * name) and their SQL types.
 */
public class Module {

	public static class Component {
		public final Map<String, Column> inventoryData = new HashMap<>();
	}

	public static class Column {
		public final String columnType;

		public Column(String columnType) {
			this.columnType = columnType;
		}
	}

	public final Map<Integer, Component> componentData = new HashMap<>();
}
