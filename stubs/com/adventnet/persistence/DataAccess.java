/*
 * Stand-in for the framework's persistence API (not served by any registry). Turns each call into
 * SQL over JDBC on the server's PostgreSQL database, with every value bound as a parameter. Table
 * and column names are written unquoted, so they match the schema in any case.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds each SQL statement by hand and runs it on the pooled connection, locking the Connection
 * object it returns for the whole statement, and for add and update of a DataObject for all of its
 * rows. A read splits each result row by the column count of each table, in query order; the count
 * is probed once with a query that returns no rows. A table's row repeated in one result is added
 * only once. An insert uses RETURNING * to copy every stored value back into the row. It then puts
 * the stored key in place of that row's generated-key placeholders in every row of the DataObject.
 * Rows are inserted in getAllRows order, so the table that owns a key must be added before tables
 * whose rows copied it. An update finds its row by the primary-key values last stored, using IS
 * NULL for a null value, or by all columns when the table has no key. Generated columns, keys and
 * counts are cached per lower-case table name for the life of the process.
 */
public class DataAccess {

	private static final Map<String, Set<String>> GENERATED_COLUMNS = new ConcurrentHashMap<>();
	private static final Map<String, List<String>> PRIMARY_KEYS = new ConcurrentHashMap<>();
	private static final Map<String, Integer> COLUMN_COUNTS = new ConcurrentHashMap<>();

	private DataAccess() {
	}

	public static DataObject constructDataObject() {
		return new WritableDataObject();
	}

	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.setCriteria(criteria);
		return get(query);
	}

	/** Reads every column of the base table and of each joined table; a row of nulls from an outer join is left out. */
	public static DataObject get(SelectQuery query) throws DataAccessException {
		List<String> tables = new ArrayList<>();
		tables.add(query.getTableName());
		StringBuilder from = new StringBuilder(query.getTableName());
		for (Join join : query.getJoins()) {
			tables.add(join.getReferencedTableName());
			from.append(join.toSQL());
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < tables.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(tables.get(i)).append(".*");
		}
		sql.append(" FROM ").append(from);
		List<Object> params = new ArrayList<>();
		appendWhere(sql, query.getCriteria(), params);
		List<SortColumn> sortColumns = query.getSortColumns();
		for (int i = 0; i < sortColumns.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(sortColumns.get(i).toSQL());
		}
		WritableDataObject dataObject = new WritableDataObject(new ArrayList<>(query.getJoins()));
		Map<String, Set<List<Object>>> seen = new HashMap<>();
		Connection connection = connection();
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql.toString(), params); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					int index = 1;
					for (String table : tables) {
						int count = columnCount(connection, table);
						Row row = new Row(table);
						List<Object> rowValues = new ArrayList<>();
						for (int i = index; i < index + count; i++) {
							Object value = rs.getObject(i);
							row.set(meta.getColumnLabel(i), value);
							rowValues.add(value);
						}
						index += count;
						boolean allNull = rowValues.stream().allMatch(v -> v == null);
						if (!allNull && seen.computeIfAbsent(table.toUpperCase(), k -> new HashSet<>()).add(rowValues)) {
							row.markStored();
							dataObject.addRow(row);
						}
					}
				}
			} catch (SQLException e) {
				throw new DataAccessException("Query failed: " + sql, e);
			}
		}
		return dataObject;
	}

	/** Inserts every row of the DataObject and gives it back with the generated keys filled in. */
	public static DataObject add(DataObject dataObject) throws DataAccessException {
		Connection connection = connection();
		synchronized (connection) {
			for (Row row : dataObject.getAllRows()) {
				insert(connection, row, dataObject);
			}
		}
		return dataObject;
	}

	/** Inserts the rows added to the DataObject and writes the changed columns of the rows read from the database. */
	public static void update(DataObject dataObject) throws DataAccessException {
		Connection connection = connection();
		synchronized (connection) {
			for (Row row : dataObject.getAllRows()) {
				if (row.isNew()) {
					insert(connection, row, dataObject);
				} else if (!row.getChangedColumns().isEmpty()) {
					updateRow(connection, row);
				}
			}
		}
	}

	public static int update(UpdateQuery query) throws DataAccessException {
		StringBuilder sql = new StringBuilder("UPDATE ").append(query.getTableName()).append(" SET ");
		List<Object> params = new ArrayList<>();
		int i = 0;
		for (Map.Entry<String, Object> entry : query.getUpdateColumns().entrySet()) {
			sql.append(i++ > 0 ? ", " : "").append(entry.getKey()).append(" = ?");
			params.add(entry.getValue());
		}
		appendWhere(sql, query.getCriteria(), params);
		return execute(sql.toString(), params);
	}

	public static int delete(Criteria criteria) throws DataAccessException {
		return delete(criteria.getTableName(), criteria);
	}

	public static int delete(String tableName, Criteria criteria) throws DataAccessException {
		DeleteQuery query = new DeleteQueryImpl(new Table(tableName));
		query.setCriteria(criteria);
		return delete(query);
	}

	public static int delete(DeleteQuery query) throws DataAccessException {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(query.getTableName());
		List<Object> params = new ArrayList<>();
		appendWhere(sql, query.getCriteria(), params);
		return execute(sql.toString(), params);
	}

	/** True when the column takes its value from a sequence (a serial or identity column). */
	static boolean isGeneratedColumn(String tableName, String column) {
		Set<String> generated = GENERATED_COLUMNS.computeIfAbsent(tableName.toLowerCase(), table -> {
			Set<String> columns = new HashSet<>();
			Connection connection = connection();
			synchronized (connection) {
				try (PreparedStatement ps = connection.prepareStatement("SELECT column_name FROM information_schema.columns WHERE table_schema = current_schema() AND table_name = ? AND (column_default LIKE 'nextval%' OR is_identity = 'YES')")) {
					ps.setString(1, table);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							columns.add(rs.getString(1).toUpperCase());
						}
					}
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}
			return columns;
		});
		return generated.contains(column.toUpperCase());
	}

	private static void insert(Connection connection, Row row, DataObject dataObject) throws DataAccessException {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> params = new ArrayList<>();
		List<Row.GeneratedKey> ownKeys = new ArrayList<>();
		for (Map.Entry<String, Object> entry : row.getValues().entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Row.GeneratedKey && ((Row.GeneratedKey) value).owner == row) {
				ownKeys.add((Row.GeneratedKey) value);
				continue;
			}
			columns.append(columns.length() > 0 ? ", " : "").append(row.getColumnName(entry.getKey()));
			marks.append(marks.length() > 0 ? ", " : "").append('?');
			params.add(value);
		}
		String sql = columns.length() == 0 ? "INSERT INTO " + row.getTableName() + " DEFAULT VALUES RETURNING *"
				: "INSERT INTO " + row.getTableName() + " (" + columns + ") VALUES (" + marks + ") RETURNING *";
		try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
			rs.next();
			ResultSetMetaData meta = rs.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.set(meta.getColumnLabel(i), rs.getObject(i));
			}
		} catch (SQLException e) {
			throw new DataAccessException("Insert failed: " + sql + " " + params, e);
		}
		for (Row.GeneratedKey key : ownKeys) {
			Object stored = row.get(key.column);
			for (Row other : dataObject.getAllRows()) {
				other.resolve(key, stored);
			}
		}
		row.markStored();
	}

	private static void updateRow(Connection connection, Row row) throws DataAccessException {
		StringBuilder sql = new StringBuilder("UPDATE ").append(row.getTableName()).append(" SET ");
		List<Object> params = new ArrayList<>();
		int i = 0;
		for (String key : row.getChangedColumns()) {
			sql.append(i++ > 0 ? ", " : "").append(row.getColumnName(key)).append(" = ?");
			params.add(row.getValues().get(key));
		}
		List<String> keyColumns = primaryKey(connection, row.getTableName());
		if (keyColumns.isEmpty()) {
			keyColumns = new ArrayList<>(row.getColumns());
		}
		sql.append(" WHERE ");
		for (int k = 0; k < keyColumns.size(); k++) {
			Object value = row.getOriginalValue(keyColumns.get(k));
			sql.append(k > 0 ? " AND " : "").append(keyColumns.get(k)).append(value == null ? " IS NULL" : " = ?");
			if (value != null) {
				params.add(value);
			}
		}
		try (PreparedStatement ps = prepare(connection, sql.toString(), params)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException("Update failed: " + sql + " " + params, e);
		}
		row.markStored();
	}

	private static List<String> primaryKey(Connection connection, String tableName) throws DataAccessException {
		List<String> key = PRIMARY_KEYS.get(tableName.toLowerCase());
		if (key == null) {
			key = new ArrayList<>();
			try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, tableName.toLowerCase())) {
				while (rs.next()) {
					key.add(rs.getString("COLUMN_NAME"));
				}
			} catch (SQLException e) {
				throw new DataAccessException("No key found for " + tableName, e);
			}
			PRIMARY_KEYS.put(tableName.toLowerCase(), key);
		}
		return key;
	}

	private static int columnCount(Connection connection, String tableName) throws SQLException {
		Integer count = COLUMN_COUNTS.get(tableName.toLowerCase());
		if (count == null) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + tableName + " WHERE 1 = 0")) {
				count = ps.executeQuery().getMetaData().getColumnCount();
			}
			COLUMN_COUNTS.put(tableName.toLowerCase(), count);
		}
		return count;
	}

	private static void appendWhere(StringBuilder sql, Criteria criteria, List<Object> params) {
		if (criteria != null) {
			sql.append(" WHERE ");
			criteria.toSQL(sql, params);
		}
	}

	private static int execute(String sql, List<Object> params) throws DataAccessException {
		Connection connection = connection();
		synchronized (connection) {
			try (PreparedStatement ps = prepare(connection, sql, params)) {
				return ps.executeUpdate();
			} catch (SQLException e) {
				throw new DataAccessException("Statement failed: " + sql + " " + params, e);
			}
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	private static Connection connection() {
		return ConnectionPool.getInstance().getConnection();
	}
}
