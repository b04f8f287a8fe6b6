/*
 * Stand-in for the framework's query API (not served by any registry): a join between two tables
 * on pairs of columns. Type 1 is a left outer join, type 2 an inner join.
 */
package com.adventnet.ds.query;

import java.io.Serializable;

public class Join implements Serializable {

	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final String baseTable;
	private final String referencedTable;
	private final String[] baseColumns;
	private final String[] referencedColumns;
	private final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}

	public String getBaseTableName() {
		return baseTable;
	}

	public String getReferencedTableName() {
		return referencedTable;
	}

	public String[] getBaseColumns() {
		return baseColumns;
	}

	public String[] getReferencedColumns() {
		return referencedColumns;
	}

	public String toSQL() {
		StringBuilder sql = new StringBuilder(joinType == LEFT_JOIN ? " LEFT OUTER JOIN " : " INNER JOIN ");
		sql.append(referencedTable).append(" ON ");
		for (int i = 0; i < baseColumns.length; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(baseTable).append('.').append(baseColumns[i]).append(" = ").append(referencedTable).append('.').append(referencedColumns[i]);
		}
		return sql.toString();
	}
}
