/*
 * Each overload wraps the change unchanged with operation type 0; a caller sending an update or a
 * delete must set the type itself.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;

/**
 * Wraps a database change into the DataObject sent between central and probes.
 */
public class DataObjectUtil {

	public static DataObject getDataObject(com.adventnet.persistence.DataObject rows) {
		return new DataObject(rows);
	}

	public static DataObject getDataObject(UpdateQuery query) {
		return new DataObject(query);
	}

	public static DataObject getDataObject(Criteria criteria) {
		return new DataObject(criteria);
	}
}
