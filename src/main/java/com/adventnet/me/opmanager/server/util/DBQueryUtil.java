package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQL with bound parameters on the server's database connection: the rows of a query as maps
 * keyed by column label (lower case unless quoted in the SQL), its first value, and updates.
 */
public class DBQueryUtil {

	public static List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The first column of the first row, or null when there is no row. */
	public static Object queryValue(String sql, Object... params) throws SQLException {
		List<Map<String, Object>> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/** The number of rows changed. */
	public static int update(String sql, Object... params) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql, params)) {
				return ps.executeUpdate();
			}
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
