/*
 * Reads the SD-WAN tables joined to ManagedObject through SDWANDBHandler's row queries, and writes
 * the alarm-poll time through the persistence API. Alarms are events built by raise and handed to
 * EventMgr. Clearing an alarm re-raises it at severity 5 with the values read back from the Alert
 * table, and getRaisedAlarms uses that same severity to leave cleared alerts out. SDWANPollHandler
 * raises its status events through the same raise.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.text.MessageFormat;
import java.util.List;

/**
 * SD-WAN lookups on the topology (entities and devices, the address an entity is reached at), the
 * alarm-poll bookkeeping, the start of one alarm poller per Aruba entity, and the raising and clearing
 * of SD-WAN alarms through the fault pipeline.
 */
public class SDWANUtil {

	private static final SDWANUtil INSTANCE = new SDWANUtil();

	private final SDWANDBHandler db = SDWANDBHandler.getInstance();

	public static SDWANUtil getInstance() {
		return INSTANCE;
	}

	/** Starts an alarm poller for each SD-WAN entity in the database whose model has an alarm API (Aruba). */
	public void startEventsHandlers() throws Exception {
		// Only entities of the Aruba model get a poller, one per row in SD-WAN id order; the
		// handler objects are not kept here.
		for (Object[] entity : db.rows("SELECT m.NAME, e.SDWANID FROM SDWANEntity e JOIN ManagedObject m ON m.MOID = e.SDWANID WHERE e.MODEL = ? ORDER BY e.SDWANID", SDWANConstants.ARUBA_MODEL)) {
			new SDWANEventsHandler((String) entity[0], (Long) entity[1]);
		}
	}

	public boolean isSDWANEntity(Long sdwanID) {
		// Looks up by id alone, while the name overloads join to ManagedObject.
		return !db.rows("SELECT 1 FROM SDWANEntity WHERE SDWANID = ?", sdwanID).isEmpty();
	}

	public boolean isSDWANEntity(String moName) {
		return exists("SELECT 1 FROM SDWANEntity e JOIN ManagedObject m ON m.MOID = e.SDWANID WHERE m.NAME = ?", moName);
	}

	public boolean isSDWANDevice(String moName) {
		return exists("SELECT 1 FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE m.NAME = ?", moName);
	}

	private boolean exists(String sql, String moName) {
		return !db.rows(sql, moName).isEmpty();
	}

	/** The entity with that id, or null when there is none. */
	public SDWANEntity getSDWANEntity(long sdwanID) {
		List<Object[]> rows = db.rows("SELECT m.NAME, e.MODEL, e.ENTERPRISEID FROM SDWANEntity e JOIN ManagedObject m ON m.MOID = e.SDWANID WHERE e.SDWANID = ?", sdwanID);
		if (rows.isEmpty()) {
			return null;
		}
		SDWANEntity entity = new SDWANEntity();
		entity.setSDWANID(sdwanID);
		entity.setName((String) rows.get(0)[0]);
		entity.setModel((String) rows.get(0)[1]);
		entity.setEnterpriseID((String) rows.get(0)[2]);
		return entity;
	}

	/** The device with that MOID, or null when it is no SD-WAN device. */
	public SDWANDevice getSDWANDevice(long moId) {
		List<Object[]> rows = db.rows("SELECT d.SDWANID, d.UUID, d.SYSTEMIP, m.NAME FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE d.MOID = ?", moId);
		if (rows.isEmpty()) {
			return null;
		}
		SDWANDevice device = new SDWANDevice();
		device.setSDWANID((Long) rows.get(0)[0]);
		device.setUUID((String) rows.get(0)[1]);
		// The UUID column fills both the UUID and the ID of the device.
		device.setID((String) rows.get(0)[1]);
		device.setSystemIP((String) rows.get(0)[2]);
		device.setHostName((String) rows.get(0)[3]);
		return device;
	}

	/** The address of the orchestrator that serves the named entity or device. */
	public String getPollUsing(String moName) {
		// If the name is a device, the first inner select yields its SD-WAN id, which is the MOID
		// of its entity; otherwise COALESCE falls back to the MOID of the name itself, as for an
		// entity. The query returns the address of that MOID.
		return SDWANDBHandler.first(db.strings("SELECT m.IPADDRESS FROM ManagedObject m WHERE m.MOID = COALESCE((SELECT d.SDWANID FROM SDWANDevice d JOIN ManagedObject dm ON dm.MOID = d.MOID WHERE dm.NAME = ?),"
				+ " (SELECT MOID FROM ManagedObject WHERE NAME = ?))", moName, moName));
	}

	/** Adds the entity's alarm-poll row; -1 means it was never polled. */
	public void addEventPollingTime(Long sdwanID) throws Exception {
		Row row = new Row("SDWANEventPollingConfigurations");
		row.set("SDWANID", sdwanID);
		row.set("LASTPOLLEDTIME", -1L);
		DataObject data = new WritableDataObject();
		data.addRow(row);
		DataAccess.add(data);
	}

	public void updateEventPollingTime(Long sdwanID, long lastPolledTime) throws Exception {
		UpdateQueryImpl query = new UpdateQueryImpl("SDWANEventPollingConfigurations");
		query.setUpdateColumn("LASTPOLLEDTIME", lastPolledTime);
		// Matches on the SD-WAN id, so it changes nothing unless addEventPollingTime has added the
		// row first.
		query.setCriteria(new Criteria(new Column("SDWANEventPollingConfigurations", "SDWANID"), sdwanID, Criteria.EQUAL));
		DataAccess.update(query);
	}

	/** Clears the SD-WAN alarms raised before the given time (epoch ms). */
	public void clearAlerts(long olderThan) {
		// The pattern matches every alarm code that begins with ALARM_CODE.
		for (Object[] alarm : getRaisedAlarms(SDWANConstants.ALARM_CODE + "%")) {
			// Column 3 is MODTIME: with olderThan 1000, an alert last modified at 900 is cleared
			// and one at 1000 is kept.
			if ((Long) alarm[3] < olderThan) {
				clearAlarm(alarm);
			}
		}
	}

	/** ENTITY, SOURCE, EVENTTYPE and MODTIME of the uncleared alerts whose alarm code is like the pattern. */
	List<Object[]> getRaisedAlarms(String alarmCodePattern) {
		// Severity 5 is the one clearAlarm raises, so this leaves out alerts that are already
		// cleared.
		return db.rows("SELECT ENTITY, SOURCE, EVENTTYPE, MODTIME, ALARMCODE FROM Alert WHERE ALARMCODE LIKE ? AND SEVERITY <> 5", alarmCodePattern);
	}

	void clearAlarm(Object[] alarm) {
		// Carries the alert's stored source, entity, alarm code and event type at severity 5; the
		// message text names the event type.
		raise((String) alarm[1], (String) alarm[0], (String) alarm[4], (String) alarm[2], 5,
				MessageFormat.format(NmsUtil.GetString("webclient.sdwan.alarm.cleared"), alarm[2]));
	}

	void raise(String source, String entity, String alarmCode, String eventType, int severity, String text) {
		Event event = new Event();
		event.setSource(source);
		// The source also serves as the display name.
		event.setDisplayName(source);
		event.setCategory("SD-WAN");
		event.setSeverity(severity);
		event.setEntity(entity);
		event.setText(text);
		event.setAlarmCode(alarmCode);
		event.setEventType(eventType);
		EventMgr.emgr.addEvent(event);
	}
}
