/*
 * Answers one question with a single parameterised lookup and wraps a SQLException in an unchecked
 * IllegalStateException.
 */
package com.calvodex.opmanager.fault.alarmsuppression;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * Alarm suppression as stored in the SuppressAlarm table.
 */
public class SuppressAlarmDBUtil {

	/** Whether the element (e.g. a device, type "Devices") has its alarms suppressed now. */
	public static boolean isElementInSuppressionState(String name, String elementType) {
		try {
			// A SUPPRESSUNTIL of -1 means no end; otherwise the row counts only while its end is
			// later than now.
			return DBQueryUtil.getFirstValue("SELECT 1 FROM SuppressAlarm WHERE NAME = ? AND ELEMENTTYPE = ? AND (SUPPRESSUNTIL = -1 OR SUPPRESSUNTIL > ?)", name, elementType,
					System.currentTimeMillis()) != null;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the alarm suppression of " + name, e);
		}
	}
}
