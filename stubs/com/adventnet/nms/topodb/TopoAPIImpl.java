/*
 * Stand-in for the framework's topology store (not served by any registry). An object is a row
 * of the ManagedObject table: its Java class, every property as JSON text, and a copy of the
 * properties that match a column, for SQL to read. For each class between ManagedObject and the
 * object's own class that has a table of its name (OpManagerObject, for one), the matching
 * properties go to a row of that table too, keyed by NAME.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TopoAPIImpl implements TopoAPI {

	private static final String BASE_TABLE = "ManagedObject";
	private final Map<String, List<String>> tableColumns = new ConcurrentHashMap<>();

	public ManagedObject getByName(String name) throws Exception {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT MOID, CLASSNAME, PROPERTIES FROM ManagedObject WHERE NAME = ?")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
					ManagedObject mo = (ManagedObject) Class.forName(rs.getString(2)).getDeclaredConstructor().newInstance();
					Properties props = new Properties();
					new JSONObject(rs.getString(3)).toMap().forEach((key, value) -> props.put(key, value));
					mo.setProperties(props);
					mo.setMoID(rs.getLong(1));
					return mo;
				}
			}
		}
	}

	public boolean addObject(ManagedObject mo) throws Exception {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			List<String> columns = matchingColumns(connection, BASE_TABLE, mo);
			StringBuilder sql = new StringBuilder("INSERT INTO ManagedObject (CLASSNAME, PROPERTIES");
			columns.forEach(column -> sql.append(", ").append(column));
			sql.append(") VALUES (?, ?").append(", ?".repeat(columns.size())).append(") RETURNING MOID");
			try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
				ps.setString(1, mo.getClass().getName());
				ps.setString(2, "{}");
				bind(ps, 3, columns, mo);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					mo.setMoID(rs.getLong(1));
				}
			}
			store(connection, mo);
		}
		return true;
	}

	/**
	 * lockTimeout is ignored and nothing is locked in this stub: checkOut only reads the object as
	 * getByName does, unlike the framework's checkOut, which also locks the object for the given
	 * timeout.
	 */
	public ManagedObject checkOut(String name, int lockTimeout) throws Exception {
		return getByName(name);
	}

	public boolean updateObject(ManagedObject mo) throws Exception {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			if (mo.getMoID() == null) {
				ManagedObject stored = getByName(mo.getName());
				if (stored == null) {
					return false;
				}
				mo.setMoID(stored.getMoID());
			}
			return store(connection, mo);
		}
	}

	public boolean updateObject(ManagedObject mo, boolean notify, boolean checkIn) throws Exception {
		// notify and checkIn are ignored in this stub: no notification is sent and no lock is
		// released, unlike the framework, which can notify listeners and check the object back in.
		return updateObject(mo);
	}

	/**
	 * The empty body releases nothing, because checkOut in this stub takes no lock; the
	 * framework's unlock releases the lock that checkOut took.
	 */
	public void unlock(ManagedObject mo) {
	}

	public boolean deleteObjectAndSubElements(String name) throws Exception {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("DELETE FROM ManagedObject WHERE NAME = ?")) {
				ps.setString(1, name);
				return ps.executeUpdate() > 0;
			}
		}
	}

	/** Writes the object's columns and properties to its ManagedObject row and to its class tables. */
	private boolean store(Connection connection, ManagedObject mo) throws SQLException {
		List<String> columns = matchingColumns(connection, BASE_TABLE, mo);
		StringBuilder sql = new StringBuilder("UPDATE ManagedObject SET CLASSNAME = ?, PROPERTIES = ?");
		columns.forEach(column -> sql.append(", ").append(column).append(" = ?"));
		sql.append(" WHERE MOID = ?");
		int updated;
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			ps.setString(1, mo.getClass().getName());
			ps.setString(2, new JSONObject(mo.props).toString());
			int index = bind(ps, 3, columns, mo);
			ps.setLong(index, mo.getMoID());
			updated = ps.executeUpdate();
		}
		for (Class<?> type = mo.getClass(); type != ManagedObject.class; type = type.getSuperclass()) {
			List<String> classColumns = matchingColumns(connection, type.getSimpleName(), mo);
			if (classColumns.isEmpty()) {
				continue;
			}
			StringBuilder upsert = new StringBuilder("INSERT INTO ").append(type.getSimpleName()).append(" (NAME");
			classColumns.forEach(column -> upsert.append(", ").append(column));
			upsert.append(") VALUES (?").append(", ?".repeat(classColumns.size())).append(") ON CONFLICT (NAME) DO UPDATE SET ");
			for (int i = 0; i < classColumns.size(); i++) {
				upsert.append(i > 0 ? ", " : "").append(classColumns.get(i)).append(" = EXCLUDED.").append(classColumns.get(i));
			}
			try (PreparedStatement ps = connection.prepareStatement(upsert.toString())) {
				ps.setString(1, mo.getName());
				bind(ps, 2, classColumns, mo);
				ps.executeUpdate();
			}
		}
		return updated > 0;
	}

	private int bind(PreparedStatement ps, int index, List<String> columns, ManagedObject mo) throws SQLException {
		for (String column : columns) {
			ps.setObject(index++, propertyFor(mo, column));
		}
		return index;
	}

	private static Object propertyFor(ManagedObject mo, String column) {
		for (Map.Entry<Object, Object> entry : mo.props.entrySet()) {
			if (column.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
				return entry.getValue();
			}
		}
		return null;
	}

	/** The columns of the table, other than its keys and the stored class and properties, that the object has a property for. */
	private List<String> matchingColumns(Connection connection, String table, ManagedObject mo) throws SQLException {
		List<String> matching = new ArrayList<>();
		for (String column : columnsOf(connection, table)) {
			if (!column.equalsIgnoreCase("MOID") && !column.equalsIgnoreCase("NAME") && !column.equalsIgnoreCase("CLASSNAME")
					&& !column.equalsIgnoreCase("PROPERTIES") && propertyFor(mo, column) != null) {
				matching.add(column);
			}
		}
		if (table.equals(BASE_TABLE)) {
			matching.add(0, "NAME");
		}
		return matching;
	}

	private List<String> columnsOf(Connection connection, String table) throws SQLException {
		List<String> columns = tableColumns.get(table);
		if (columns == null) {
			columns = new ArrayList<>();
			try (ResultSet rs = connection.getMetaData().getColumns(null, null, table.toLowerCase(), null)) {
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME"));
				}
			}
			tableColumns.put(table, columns);
		}
		return columns;
	}
}
