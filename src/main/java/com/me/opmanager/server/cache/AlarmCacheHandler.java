/*
 * Keeps one alarm per entity in memory: the first getInstance call loads every Alert row, and
 * later alerts replace their entity's entry. Lookups by entity are direct; lookups by alarm id
 * scan all entries.
 */
package com.me.opmanager.server.cache;

import com.adventnet.nms.alertdb.Alert;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current alarm of each entity, loaded from the Alert table on first use and kept current
 * from the alert notifications that ITOMFaultListener passes on.
 */
public class AlarmCacheHandler {

	/**
	 * Created lazily under the synchronized getInstance, so the table is read once and only when
	 * first needed.
	 */
	private static AlarmCacheHandler instance;

	private final Map<String, AlarmCache> alarmsByEntity = new ConcurrentHashMap<>();

	private AlarmCacheHandler() {
		try {
			for (Object[] row : DBQueryUtil.getRows("SELECT ID, ENTITY, SEVERITY, MESSAGE FROM Alert")) {
				Alert alert = new Alert();
				alert.setId((Long) row[0]);
				alert.setEntity((String) row[1]);
				alert.setSeverity((Integer) row[2]);
				alert.setMessage((String) row[3]);
				// Keyed by entity, so when the table holds several rows for one entity, the row
				// read last stays; with no ORDER BY, that order is the database's.
				alarmsByEntity.put(alert.getEntity(), new AlarmCache(alert));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot load the alarm cache", e);
		}
	}

	public static synchronized AlarmCacheHandler getInstance() {
		if (instance == null) {
			instance = new AlarmCacheHandler();
		}
		return instance;
	}

	public AlarmCache getAlarmCache(String entity) {
		return alarmsByEntity.get(entity);
	}

	public AlarmCache addOrUpdateAlarmWithProbeID(Alert alert) {
		AlarmCache alarm = new AlarmCache(alert);
		alarmsByEntity.put(alert.getEntity(), alarm);
		return alarm;
	}

	/** The entity of the alarm with that id, or null. */
	public String getEntityById(String alarmId) {
		// Linear scan comparing ids as text, e.g. "42" matches alarm 42 but " 42" does not.
		for (AlarmCache alarm : alarmsByEntity.values()) {
			if (String.valueOf(alarm.getAlarmId()).equals(alarmId)) {
				return alarm.getEntity();
			}
		}
		return null;
	}
}
