/* Stand-in for the framework's query API (not served by any registry): a column of a table; "*" means all columns. */
package com.adventnet.ds.query;

import java.io.Serializable;

public class Column implements Serializable {

	private final String tableName;
	private final String columnName;

	public Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The column as SQL text, table-qualified. */
	public String toSQL() {
		return tableName == null ? columnName : tableName + "." + columnName;
	}
}
