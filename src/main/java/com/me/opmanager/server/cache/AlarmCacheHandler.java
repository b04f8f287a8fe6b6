package com.me.opmanager.server.cache;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.alertdb.Alert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The current alarm of each entity, loaded from the Alert table on first use and kept current
 * from the alert notifications that ITOMFaultListener passes on.
 */
public class AlarmCacheHandler {

	private static AlarmCacheHandler instance;

	private final Map<String, AlarmCache> alarmsByEntity = new ConcurrentHashMap<>();

	private AlarmCacheHandler() {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT ID, ENTITY, SEVERITY, MESSAGE FROM Alert"); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Alert alert = new Alert();
					alert.setId(rs.getLong(1));
					alert.setEntity(rs.getString(2));
					alert.setSeverity(rs.getInt(3));
					alert.setMessage(rs.getString(4));
					alarmsByEntity.put(alert.getEntity(), new AlarmCache(alert));
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot load the alarm cache", e);
			}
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
		for (AlarmCache alarm : alarmsByEntity.values()) {
			if (String.valueOf(alarm.getAlarmId()).equals(alarmId)) {
				return alarm.getEntity();
			}
		}
		return null;
	}
}
