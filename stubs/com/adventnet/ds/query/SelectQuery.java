/* Stand-in for the framework's query API (not served by any registry): a SELECT over a table and its joins. */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void addJoin(Join join);

	void setCriteria(Criteria criteria);

	void addSortColumns(List<SortColumn> sortColumns);

	String getTableName();

	List<Join> getJoins();

	Criteria getCriteria();

	List<SortColumn> getSortColumns();
}
