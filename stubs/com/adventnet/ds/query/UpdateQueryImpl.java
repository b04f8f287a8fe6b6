/* Stand-in for the framework's query API (not served by any registry). */
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery, Serializable {

	private final String tableName;
	private final Map<String, Object> updateColumns = new LinkedHashMap<>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public void setUpdateColumn(String column, Object value) {
		updateColumns.put(column, value);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, Object> getUpdateColumns() {
		return updateColumns;
	}

	public Criteria getCriteria() {
		return criteria;
	}
}
