/*
 * Each query borrows a connection from ConnectionPool, binds the parameters in order and reads
 * every row into memory. The single-value and column helpers are built on getRows, and query adds
 * the labels that readRows collects. The statement and result set are closed after each call, and
 * SQL errors surface as SQLException everywhere except getDataAsInt.
 */
package com.calvodex.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small queries on the server's database: a single value, a column or the rows of a query (as
 * arrays or as maps by column label), and updates.
 */
public class DBQueryUtil {

	/** The first column of the first row as an int; 0 when there is no row. */
	public static int getDataAsInt(String sql) {
		try {
			Object value = getFirstValue(sql);
			// The value must be numeric; a null value gives 0, just as no row does.
			return value == null ? 0 : ((Number) value).intValue();
		} catch (SQLException e) {
			// Wraps the checked exception so that callers need not handle it.
			throw new IllegalStateException("Query failed: " + sql, e);
		}
	}

	/** The first column of the first row, with the parameters bound; null when there is no row. */
	public static Object getFirstValue(String sql, Object... params) throws SQLException {
		List<Object> values = getColumnValues(sql, params);
		return values.isEmpty() ? null : values.get(0);
	}

	/** The first column of every row, with the parameters bound. */
	public static List<Object> getColumnValues(String sql, Object... params) throws SQLException {
		List<Object> values = new ArrayList<>();
		for (Object[] row : getRows(sql, params)) {
			values.add(row[0]);
		}
		return values;
	}

	/** Every row, with the parameters bound. */
	public static List<Object[]> getRows(String sql, Object... params) throws SQLException {
		return readRows(sql, new ArrayList<>(), params);
	}

	/** Every row as a map from column label (lower case unless quoted in the SQL) to value, with the parameters bound. */
	public static List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
		List<String> labels = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		// When two columns share a label, the map keeps only the later value.
		for (Object[] values : readRows(sql, labels, params)) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 0; i < values.length; i++) {
				row.put(labels.get(i), values[i]);
			}
			rows.add(row);
		}
		return rows;
	}

	/** Runs the statement with the parameters bound; the number of rows changed. */
	public static int update(String sql, Object... params) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		// Statements on one pooled connection run one at a time because the connection itself is
		// locked.
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql, params)) {
				return ps.executeUpdate();
			}
		}
	}

	/** The rows, with the column labels added to labels. */
	private static List<Object[]> readRows(String sql, List<String> labels, Object... params) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
				// Labels are read before the rows and in column order, so labels.get(i) matches
				// row[i].
				int columns = rs.getMetaData().getColumnCount();
				for (int i = 1; i <= columns; i++) {
					labels.add(rs.getMetaData().getColumnLabel(i));
				}
				while (rs.next()) {
					Object[] row = new Object[columns];
					for (int i = 0; i < columns; i++) {
						// JDBC columns count from 1 and the array from 0.
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// Parameters bind to the ? marks in the order given, starting at index 1.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
