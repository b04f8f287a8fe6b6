/*
 * Stand-in for the framework's persistence API (not served by any registry): the rows of one or
 * more tables, as read by DataAccess.get or built for DataAccess.add and update.
 */
package com.adventnet.persistence;

import java.util.Iterator;
import java.util.List;

public interface DataObject extends Cloneable {

	Iterator getRows(String tableName);

	/** The rows of tableName joined to the given row of another table of the same query. */
	Iterator getRows(String tableName, Row joinedRow);

	Row getRow(String tableName);

	Row getFirstRow(String tableName);

	Object getFirstValue(String tableName, String column);

	boolean isEmpty();

	void addRow(Row row) throws DataAccessException;

	void updateRow(Row row) throws DataAccessException;

	/** Every row, in the order the tables were first added. */
	List<Row> getAllRows();

	Object clone();
}
