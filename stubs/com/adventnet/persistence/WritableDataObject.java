/* Stand-in for the framework's persistence API (not served by any registry): the one DataObject. */
package com.adventnet.persistence;

import com.adventnet.ds.query.Join;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps rows in lists keyed by upper-case table name, so lookups ignore case. getRows with a
 * joined row uses only the first join that links the two tables, in either direction, and compares
 * values as text, so 5 matches "5". A clone copies every row but shares the Join objects.
 */
public class WritableDataObject implements DataObject, Serializable {

	private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
	private List<Join> joins = new ArrayList<>();

	public WritableDataObject() {
	}

	WritableDataObject(List<Join> joins) {
		this.joins = joins;
	}

	private List<Row> rowsOf(String tableName) {
		return tables.getOrDefault(tableName.toUpperCase(), new ArrayList<>());
	}

	public Iterator getRows(String tableName) {
		return new ArrayList<>(rowsOf(tableName)).iterator();
	}

	public Iterator getRows(String tableName, Row joinedRow) {
		List<Row> related = new ArrayList<>();
		for (Join join : joins) {
			String[] ownColumns;
			String[] otherColumns;
			if (join.getBaseTableName().equalsIgnoreCase(tableName) && join.getReferencedTableName().equalsIgnoreCase(joinedRow.getTableName())) {
				ownColumns = join.getBaseColumns();
				otherColumns = join.getReferencedColumns();
			} else if (join.getReferencedTableName().equalsIgnoreCase(tableName) && join.getBaseTableName().equalsIgnoreCase(joinedRow.getTableName())) {
				ownColumns = join.getReferencedColumns();
				otherColumns = join.getBaseColumns();
			} else {
				continue;
			}
			for (Row row : rowsOf(tableName)) {
				boolean matches = true;
				for (int i = 0; i < ownColumns.length && matches; i++) {
					matches = Objects.equals(String.valueOf(row.get(ownColumns[i])), String.valueOf(joinedRow.get(otherColumns[i])));
				}
				if (matches) {
					related.add(row);
				}
			}
			return related.iterator();
		}
		return related.iterator();
	}

	public Row getRow(String tableName) {
		return getFirstRow(tableName);
	}

	public Row getFirstRow(String tableName) {
		List<Row> rows = rowsOf(tableName);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public Object getFirstValue(String tableName, String column) {
		Row row = getFirstRow(tableName);
		return row == null ? null : row.get(column);
	}

	public boolean isEmpty() {
		return tables.values().stream().allMatch(List::isEmpty);
	}

	public void addRow(Row row) {
		tables.computeIfAbsent(row.getTableName().toUpperCase(), k -> new ArrayList<>()).add(row);
	}

	public void updateRow(Row row) {
		if (!rowsOf(row.getTableName()).contains(row)) {
			addRow(row);
		}
	}

	public List<Row> getAllRows() {
		List<Row> all = new ArrayList<>();
		tables.values().forEach(all::addAll);
		return all;
	}

	@Override
	public Object clone() {
		WritableDataObject copy = new WritableDataObject(new ArrayList<>(joins));
		for (Map.Entry<String, List<Row>> entry : tables.entrySet()) {
			List<Row> rows = new ArrayList<>();
			for (Row row : entry.getValue()) {
				rows.add((Row) row.clone());
			}
			copy.tables.put(entry.getKey(), rows);
		}
		return copy;
	}

	@Override
	public String toString() {
		return tables.toString();
	}
}
