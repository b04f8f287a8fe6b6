/* Stand-in for the framework's query API (not served by any registry): an UPDATE of one table. */
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery {

	void setUpdateColumn(String column, Object value);

	void setCriteria(Criteria criteria);

	String getTableName();

	Map<String, Object> getUpdateColumns();

	Criteria getCriteria();
}
