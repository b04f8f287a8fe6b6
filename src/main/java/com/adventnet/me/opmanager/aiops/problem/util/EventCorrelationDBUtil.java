/*
 * A stateless singleton for lookups in the event-correlation tables; it resolves which problem was
 * raised as a given alarm.
 */
package com.adventnet.me.opmanager.aiops.problem.util;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * Event-correlation problems in the database (ECProblem, ECProblemAlerts).
 */
public class EventCorrelationDBUtil {

	private static final EventCorrelationDBUtil INSTANCE = new EventCorrelationDBUtil();

	public static EventCorrelationDBUtil getInstance() {
		return INSTANCE;
	}

	/** The problem raised as the alarm with that id, or null. */
	public Long getProblemIdByAlarmId(long alarmId) throws SQLException {
		return (Long) DBQueryUtil.getFirstValue("SELECT PROBLEMID FROM ECProblem WHERE ALARMID = ?", alarmId);
	}
}
