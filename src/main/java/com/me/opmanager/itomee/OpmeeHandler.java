/*
 * Looks up probe and customer names and links by id, falling back to the id itself or -1 when the
 * lookup finds nothing; SQL errors reach the caller.
 */
package com.me.opmanager.itomee;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * The probes of a central server and the customers they serve, from the ProbeDetails and
 * CustomerDetails tables.
 */
public class OpmeeHandler {

	private static final OpmeeHandler INSTANCE = new OpmeeHandler();

	public static OpmeeHandler getInstance() {
		return INSTANCE;
	}

	/** The probe's display name, or its id when it is not known. */
	public String getProbeDisplayName(long regionId) throws SQLException {
		Object name = DBQueryUtil.getFirstValue("SELECT DISPLAYNAME FROM ProbeDetails WHERE PROBEID = ?", regionId);
		// Example: an unknown probe 7 yields "7".
		return name == null ? String.valueOf(regionId) : (String) name;
	}

	/** The customer's name, or its id when it is not known. */
	public String getCustomerName(String customerId) throws SQLException {
		// The customer id arrives as text and is parsed as a long, so a non-numeric id throws
		// NumberFormatException before any query runs.
		Object name = DBQueryUtil.getFirstValue("SELECT CUSTOMERNAME FROM CustomerDetails WHERE CUSTOMERID = ?", Long.valueOf(customerId));
		return name == null ? customerId : (String) name;
	}

	/** The customer the probe serves, or -1. */
	public long getCustomerIDForProbe(long probeId) throws SQLException {
		Object customerId = DBQueryUtil.getFirstValue("SELECT CUSTOMERID FROM ProbeDetails WHERE PROBEID = ?", probeId);
		return customerId == null ? -1 : (Long) customerId;
	}
}
