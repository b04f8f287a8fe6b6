/*
 * Looks up a Vendor row through the persistence layer's DataAccess, with an equality criterion on
 * VENDORID.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Device lookups: the vendor names of the Vendor table, keyed by the vendor id a device carries.
 */
public class OpManagerUtil {

	/** The vendor's name, or null when the id is unknown. */
	public static String getVendorName(Long vendorId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("Vendor", new Criteria(new Column("Vendor", "VENDORID"), vendorId, Criteria.EQUAL));
		// An empty result gives null; otherwise the method returns the NAME of the first Vendor
		// row.
		return dataObject.isEmpty() ? null : dataObject.getFirstRow("Vendor").getString("NAME");
	}
}
