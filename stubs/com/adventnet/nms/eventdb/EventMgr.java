/*
 * Stand-in for the framework's event manager (not served by any registry). addEvent stores the
 * event, raises, updates or clears the alert of its entity (one Alert row per entity; a clear
 * event with no alert raises nothing) and hands the changed alert to every registered
 * AlertListener. The default alarm rules it answers for are the server's.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfile;
import com.calvodex.opmanager.fault.util.DefaultAlarmRuleHandler;
import com.me.opmanager.server.cache.AlarmCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventMgr {

	private static final Logger LOGGER = Logger.getLogger(EventMgr.class.getName());
	private static final String[] SEVERITY_NAMES = {"Unknown", "Critical", "Major", "Minor", "Warning", "Clear"};

	public static EventMgr emgr = new EventMgr();

	private final List<AlertListener> listeners = new CopyOnWriteArrayList<>();

	public void addAlertListener(AlertListener listener) {
		listeners.add(listener);
	}

	public String getSeverityName(int severity) {
		return severity >= 1 && severity <= 5 ? SEVERITY_NAMES[severity] : SEVERITY_NAMES[0];
	}

	/** The current alarm of the entity, or null when it has none. */
	public AlarmCache getCurrentAlarm(String entity) {
		try {
			Alert alert = getAlert(entity);
			return alert == null ? null : new AlarmCache(alert);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot read the alert of " + entity, e);
			return null;
		}
	}

	/**
	 * The default alarm rule (or the user's clone of it) of that identifier that applies to the
	 * device; its getManage() tells whether the rule raises alarms. The server's
	 * DefaultAlarmRuleHandler keeps the rules.
	 */
	public AlarmProfile getDefAlarmRule(String ruleIdentifier, String moName) {
		return DefaultAlarmRuleHandler.getInstance().getDefAlarmRule(ruleIdentifier, MODBUtil.getInstance().getMoID(moName));
	}

	public void addEvent(Event event) {
		Alert alert;
		try {
			alert = store(event);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot store the event " + event.getProperties(), e);
			return;
		}
		if (alert != null) {
			for (AlertListener listener : listeners) {
				listener.listenAlert(new AlertActionInformer(alert));
			}
		}
	}

	private Alert store(Event event) throws SQLException {
		long now = System.currentTimeMillis();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO Event (SOURCE, DISPLAYNAME, CATEGORY, SEVERITY, ENTITY, TEXT, ALARMCODE, EVENTTYPE, TTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				ps.setString(1, event.getSource());
				ps.setString(2, event.getDisplayName());
				ps.setString(3, event.getCategory());
				ps.setInt(4, event.getSeverity());
				ps.setString(5, event.getEntity());
				ps.setString(6, event.getText());
				ps.setString(7, event.getAlarmCode());
				ps.setString(8, event.getEventType());
				ps.setLong(9, now);
				ps.executeUpdate();
			}
			Alert alert = getAlert(event.getEntity());
			if (alert == null && event.getSeverity() == 5) {
				return null;
			}
			if (alert == null) {
				alert = new Alert();
				alert.setEntity(event.getEntity());
				alert.setCreateTime(now);
				alert.setPreviousSeverity(5);
			} else {
				alert.setPreviousSeverity(alert.getSeverity());
			}
			alert.setSource(event.getSource());
			alert.setDisplayName(event.getDisplayName());
			alert.setCategory(event.getCategory());
			alert.setSeverity(event.getSeverity());
			alert.setMessage(event.getText());
			alert.setAlarmCode(event.getAlarmCode());
			alert.setEventType(event.getEventType());
			alert.setModTime(now);
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO Alert (ENTITY, SOURCE, DISPLAYNAME, CATEGORY, SEVERITY, PREVIOUSSEVERITY, MESSAGE, ALARMCODE, EVENTTYPE, CREATETIME, MODTIME) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (ENTITY) DO UPDATE SET SOURCE = EXCLUDED.SOURCE, DISPLAYNAME = EXCLUDED.DISPLAYNAME, CATEGORY = EXCLUDED.CATEGORY, "
					+ "SEVERITY = EXCLUDED.SEVERITY, PREVIOUSSEVERITY = EXCLUDED.PREVIOUSSEVERITY, MESSAGE = EXCLUDED.MESSAGE, ALARMCODE = EXCLUDED.ALARMCODE, EVENTTYPE = EXCLUDED.EVENTTYPE, "
					+ "MODTIME = EXCLUDED.MODTIME RETURNING ID")) {
				ps.setString(1, alert.getEntity());
				ps.setString(2, alert.getSource());
				ps.setString(3, alert.getDisplayName());
				ps.setString(4, alert.getCategory());
				ps.setInt(5, alert.getSeverity());
				ps.setInt(6, alert.getPreviousSeverity());
				ps.setString(7, alert.getMessage());
				ps.setString(8, alert.getAlarmCode());
				ps.setString(9, alert.getEventType());
				ps.setLong(10, alert.getCreateTime());
				ps.setLong(11, alert.getModTime());
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					alert.setId(rs.getLong(1));
				}
			}
			return alert;
		}
	}

	private Alert getAlert(String entity) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM Alert WHERE ENTITY = ?")) {
				ps.setString(1, entity);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return null;
					}
					Alert alert = new Alert();
					alert.setId(rs.getLong("ID"));
					alert.setEntity(rs.getString("ENTITY"));
					alert.setSource(rs.getString("SOURCE"));
					alert.setDisplayName(rs.getString("DISPLAYNAME"));
					alert.setCategory(rs.getString("CATEGORY"));
					alert.setSeverity(rs.getInt("SEVERITY"));
					alert.setPreviousSeverity(rs.getInt("PREVIOUSSEVERITY"));
					alert.setMessage(rs.getString("MESSAGE"));
					alert.setAlarmCode(rs.getString("ALARMCODE"));
					alert.setEventType(rs.getString("EVENTTYPE"));
					alert.setCreateTime(rs.getLong("CREATETIME"));
					alert.setModTime(rs.getLong("MODTIME"));
					return alert;
				}
			}
		}
	}
}
