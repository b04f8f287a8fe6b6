/*
 * Holds a copy of one alert's id, entity, severity and message, taken when it is built, so later
 * changes to the Alert object do not show here.
 */
package com.me.opmanager.server.cache;

import com.adventnet.nms.alertdb.Alert;

/**
 * The current alarm of one entity, as the alarm cache keeps it.
 */
public class AlarmCache {

	private final long alarmId;
	private final String entity;
	private final int severity;
	private final String message;

	public AlarmCache(Alert alert) {
		this.alarmId = alert.getId();
		this.entity = alert.getEntity();
		this.severity = alert.getSeverity();
		this.message = alert.getMessage();
	}

	public long getAlarmId() {
		return alarmId;
	}

	public String getEntity() {
		return entity;
	}

	/** The severity; 5 means cleared. */
	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
