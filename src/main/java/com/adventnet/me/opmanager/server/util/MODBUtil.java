/*
 * Looks up names and MOIDs on the ManagedObject table with parameterized single-column queries run
 * through DBQueryUtil, and shares one instance through getInstance. Each method runs its own
 * query, and nothing is held between calls in this class.
 */
package com.adventnet.me.opmanager.server.util;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Name and MOID lookups on the ManagedObject table.
 */
public class MODBUtil {

	private static final MODBUtil INSTANCE = new MODBUtil();

	public static MODBUtil getInstance() {
		return INSTANCE;
	}

	/** The MOID of the object with that name, or -1 when there is none; a database failure is thrown unchecked. */
	public long getMoID(String moName) {
		try {
			Object moid = DBQueryUtil.getFirstValue("SELECT MOID FROM ManagedObject WHERE NAME = ?", moName);
			// A missing row comes back as null and becomes -1, the same value
			// AlarmCorrelationHandler uses to drop an alert whose source is unknown.
			return moid == null ? -1 : (Long) moid;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot look up the MOID of " + moName, e);
		}
	}

	/** The name of the object with that MOID, or null when there is none or the id is not a number. */
	public String getMoNameForMoid(String moId) throws SQLException {
		try {
			// The id is trimmed before parsing, so " 42 " looks up MOID 42.
			return (String) DBQueryUtil.getFirstValue("SELECT NAME FROM ManagedObject WHERE MOID = ?", Long.valueOf(moId.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The names of the objects of the type, in order. */
	public List<String> getNamesOfType(String type) throws SQLException {
		List<String> names = new ArrayList<>();
		for (Object name : DBQueryUtil.getColumnValues("SELECT NAME FROM ManagedObject WHERE TYPE = ? ORDER BY NAME", type)) {
			names.add((String) name);
		}
		return names;
	}
}
