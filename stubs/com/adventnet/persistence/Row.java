/*
 * Stand-in for the framework's persistence API (not served by any registry): one row of one
 * table. Columns are found in any case. A row read from the database keeps the values it was read
 * with and the columns changed since. On a new row, reading an unset generated key (a serial
 * column) gives a placeholder that DataAccess.add replaces with the stored key, in this row and in
 * every row of the same DataObject that copied it.
 */
package com.adventnet.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Row implements Cloneable, Serializable {

	/** Stands for a generated key until the row that owns it is stored. */
	public static final class GeneratedKey {
		final Row owner;
		final String column;

		GeneratedKey(Row owner, String column) {
			this.owner = owner;
			this.column = column;
		}

		@Override
		public String toString() {
			return "<generated " + owner.tableName + "." + column + ">";
		}
	}

	private final String tableName;
	private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	private LinkedHashMap<String, String> names = new LinkedHashMap<>();
	private Map<String, Object> original;
	private Set<String> changed = new LinkedHashSet<>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String column) {
		String key = column.toUpperCase();
		if (!values.containsKey(key) && original == null && DataAccess.isGeneratedColumn(tableName, column)) {
			set(column, new GeneratedKey(this, column));
		}
		return values.get(key);
	}

	public void set(String column, Object value) {
		String key = column.toUpperCase();
		names.putIfAbsent(key, column);
		values.put(key, value);
		changed.add(key);
	}

	public Object getOriginalValue(String column) {
		return original == null ? null : original.get(column.toUpperCase());
	}

	public Long getLong(String column) {
		Object value = get(column);
		return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
	}

	public Integer getInt(String column) {
		Object value = get(column);
		return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	public String getString(String column) {
		Object value = get(column);
		return value == null ? null : value.toString();
	}

	public List<String> getColumns() {
		return new ArrayList<>(names.values());
	}

	boolean isNew() {
		return original == null;
	}

	Set<String> getChangedColumns() {
		return changed;
	}

	Map<String, Object> getValues() {
		return values;
	}

	String getColumnName(String key) {
		return names.get(key);
	}

	/** Marks the row as stored with its current values. */
	void markStored() {
		original = new LinkedHashMap<>(values);
		changed.clear();
	}

	/** Replaces the placeholder of a stored key with its value. */
	void resolve(GeneratedKey key, Object value) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getValue() == key) {
				entry.setValue(value);
			}
		}
	}

	@Override
	public Object clone() {
		try {
			Row copy = (Row) super.clone();
			copy.values = new LinkedHashMap<>(values);
			copy.names = new LinkedHashMap<>(names);
			copy.original = original == null ? null : new LinkedHashMap<>(original);
			copy.changed = new LinkedHashSet<>(changed);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
