/* Stand-in for the framework's query API (not served by any registry). */
package com.adventnet.ds.query;

public class DeleteQueryImpl implements DeleteQuery {

	private final Table table;
	private Criteria criteria;

	public DeleteQueryImpl(Table table) {
		this.table = table;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public String getTableName() {
		return table.getTableName();
	}

	public Criteria getCriteria() {
		return criteria;
	}
}
