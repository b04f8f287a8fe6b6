/*
 * Reads, once per advanced-report module, the column names and SQL types of each component's table
 * from the database catalog, and keeps them in a singleton. getModuleData looks the module id up
 * in a fixed map of component tables. Only module 1 has an entry, so every other id yields null.
 * For module 1, the first call runs the catalog query through readModule, and later calls return
 * the cached Module.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The advanced-report modules. The devices module (1) has the inventory components ManagedObject
 * and OpManagerObject, whose columns and types are read from the database's catalog.
 */
public class AdvancedReportsDataStore {

	private static final AdvancedReportsDataStore INSTANCE = new AdvancedReportsDataStore();
	/**
	 * Component id to table name. The names are lower-cased in the query because the catalog
	 * stores unquoted table names in lower case.
	 */
	private static final Map<Integer, Map<Integer, String>> MODULE_COMPONENT_TABLES = Map.of(1,
			Map.of(AdvReportsConstants.MANAGEDOBJECT_COMPONENT, "ManagedObject", AdvReportsConstants.OPMANAGEROBJECT_COMPONENTID, "OpManagerObject"));

	private final Map<Integer, Module> modules = new ConcurrentHashMap<>();

	public static AdvancedReportsDataStore getInstance() {
		return INSTANCE;
	}

	public Module getModuleData(int moduleId) {
		Map<Integer, String> componentTables = MODULE_COMPONENT_TABLES.get(moduleId);
		// computeIfAbsent builds each module at most once. If readModule throws, nothing is
		// stored, so the next call tries again.
		return componentTables == null ? null : modules.computeIfAbsent(moduleId, id -> readModule(componentTables));
	}

	private static Module readModule(Map<Integer, String> componentTables) {
		Module module = new Module();
		Connection connection = ConnectionPool.getInstance().getConnection();
		// Holds the connection object's monitor while the statement is prepared and run, so other
		// code that synchronizes on the same connection waits for it.
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(
					"SELECT UPPER(column_name), UPPER(data_type) FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = LOWER(?)")) {
				for (Map.Entry<Integer, String> component : componentTables.entrySet()) {
					Module.Component data = new Module.Component();
					ps.setString(1, component.getValue());
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							// Keys and types are upper case, e.g. a column name of type character
							// varying is stored as NAME with CHARACTER VARYING. A table with no
							// catalog rows gives an empty component, not an error.
							data.inventoryData.put(rs.getString(1), new Module.Column(rs.getString(2)));
						}
					}
					module.componentData.put(component.getKey(), data);
				}
			} catch (SQLException e) {
				// Turns the checked failure into an unchecked one, so computeIfAbsent propagates
				// it and caches nothing.
				throw new IllegalStateException("Cannot read the module's columns", e);
			}
		}
		return module;
	}
}
