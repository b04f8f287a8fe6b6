/* Stand-in for the framework's query API (not served by any registry): a DELETE from one table. */
package com.adventnet.ds.query;

public interface DeleteQuery {

	void setCriteria(Criteria criteria);

	String getTableName();

	Criteria getCriteria();
}
