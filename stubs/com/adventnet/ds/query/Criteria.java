/*
 * Stand-in for the framework's query API (not served by any registry): a WHERE condition. A leaf
 * compares a column with a value (0 equal, 1 not equal, 8 in); and/or give a new combined
 * Criteria and leave this one as it was. Values are bound as parameters.
 */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Criteria implements Serializable {

	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int IN = 8;

	private Column column;
	private Object value;
	private int comparator;
	private boolean caseSensitive = true;

	private Criteria left;
	private Criteria right;
	private String operator;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this(column, value, comparator);
		this.caseSensitive = caseSensitive;
	}

	private Criteria(Criteria left, String operator, Criteria right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Criteria and(Criteria other) {
		return new Criteria(this, "AND", other);
	}

	public Criteria or(Criteria other) {
		return new Criteria(this, "OR", other);
	}

	/** The table of the first column named in this condition. */
	public String getTableName() {
		return left != null ? left.getTableName() : column.getTableName();
	}

	/** Appends this condition as SQL text to sql, and its values to params in the same order. */
	public void toSQL(StringBuilder sql, List<Object> params) {
		if (left != null) {
			sql.append('(');
			left.toSQL(sql, params);
			sql.append(' ').append(operator).append(' ');
			right.toSQL(sql, params);
			sql.append(')');
			return;
		}
		String col = caseSensitive ? column.toSQL() : "LOWER(" + column.toSQL() + ")";
		String param = caseSensitive ? "?" : "LOWER(?)";
		switch (comparator) {
		case EQUAL:
		case NOT_EQUAL:
			if (value == null) {
				sql.append(col).append(comparator == EQUAL ? " IS NULL" : " IS NOT NULL");
			} else {
				sql.append(col).append(comparator == EQUAL ? " = " : " <> ").append(param);
				params.add(value);
			}
			break;
		case IN:
			List<Object> values = asList(value);
			if (values.isEmpty()) {
				sql.append("1 = 0");
				break;
			}
			sql.append(col).append(" IN (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i > 0 ? ", " : "").append(param);
				params.add(values.get(i));
			}
			sql.append(')');
			break;
		default:
			throw new IllegalArgumentException("Unsupported comparator " + comparator);
		}
	}

	private static List<Object> asList(Object value) {
		List<Object> values = new ArrayList<>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}
}
