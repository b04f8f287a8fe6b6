/*
 * Stand-in for the framework's query API (not served by any registry). DataAccess.get reads every
 * column of the base table and of each joined table, so the select columns are only kept.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final Table table;
	private final List<Column> selectColumns = new ArrayList<>();
	private final List<Join> joins = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public void addSortColumns(List<SortColumn> columns) {
		sortColumns.addAll(columns);
	}

	public String getTableName() {
		return table.getTableName();
	}

	public List<Join> getJoins() {
		return joins;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}
}
