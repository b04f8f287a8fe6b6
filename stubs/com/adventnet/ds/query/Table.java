/* Stand-in for the framework's query API (not served by any registry): a table named in a query. */
package com.adventnet.ds.query;

public class Table {

	private final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
