/* Stand-in for the framework's query API (not served by any registry): an ORDER BY column. */
package com.adventnet.ds.query;

public class SortColumn {

	private final Column column;
	private final boolean ascending;

	public SortColumn(String tableName, String columnName, boolean ascending) {
		this.column = new Column(tableName, columnName);
		this.ascending = ascending;
	}

	public String toSQL() {
		return column.toSQL() + (ascending ? " ASC" : " DESC");
	}
}
