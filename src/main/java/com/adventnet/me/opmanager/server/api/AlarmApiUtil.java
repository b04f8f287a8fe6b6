/*
 * Reads alarms from the Alert table through one shared SELECT, ALARM_QUERY. Callers add a WHERE
 * condition, which may end with ORDER BY and LIMIT, and toAlarm turns each row into the API's
 * alarm map. getAlarmSummary, getAlertDetails and getRecentNAlertsOfDevice all go through
 * getAlarms and differ only in their condition, their parameters and the shape they return.
 * Severity names come from EventMgr.emgr, and times are formatted in the time zone passed down to
 * toAlarm. A single-alarm summary also adds the device context, found by matching OS names in the
 * device's type and description, and the latest events of the alarm's entity.
 */
package com.adventnet.me.opmanager.server.api;

import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Alarms as the API gives them: one alarm (or several, keyed by id) with its device context and
 * recent events, the alarm list of a view, and a device's latest alarms. Each alarm carries
 * alarmId, entity, deviceName, displayName, category, message, statusNum, statusStr, alarmcode,
 * eventtype, who, technician, Acknowledge, modTimeLong and modTime.
 */
public class AlarmApiUtil {

	private static final AlarmApiUtil INSTANCE = new AlarmApiUtil();
	/**
	 * Shared select list; every caller appends " WHERE " and its own condition, so conditions
	 * refer to the alias a.
	 */
	private static final String ALARM_QUERY = "SELECT a.ID, a.ENTITY, a.SOURCE, a.DISPLAYNAME, a.CATEGORY, a.SEVERITY, a.MESSAGE, a.ALARMCODE, a.EVENTTYPE, a.WHO, a.MODTIME FROM Alert a";
	/**
	 * Keys are tried in this order and the first one found wins, so windows is tried before linux,
	 * and solaris maps to Unix before the generic unix key.
	 */
	private static final String[][] OS_FAMILIES = {{"windows", "Windows"}, {"linux", "Linux"}, {"aix", "Unix"}, {"solaris", "Unix"}, {"unix", "Unix"}, {"mac", "macOS"}};

	public static AlarmApiUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * One alarm id: the alarm with its deviceContext and "Top 30 Events" (newest first). Several
	 * comma-separated ids: the alarms keyed by id. Times are shown in the user's time zone; every
	 * user sees every alarm.
	 */
	public JSONObject getAlarmSummary(String alarmIds, String userName, TimeZone timeZone) throws SQLException {
		// Each id is trimmed and parsed; a non-numeric id throws NumberFormatException before any
		// query runs.
		String[] ids = alarmIds.split(",");
		List<Object> params = new ArrayList<>();
		for (String id : ids) {
			params.add(Long.valueOf(id.trim()));
		}
		// One placeholder is added per given id: "7, 9" gives "a.ID IN (?, ?)".
		List<HashMap<String, Object>> alarms = getAlarms("a.ID IN (" + String.join(", ", Collections.nCopies(ids.length, "?")) + ") ORDER BY a.MODTIME DESC", timeZone, params.toArray());
		// When no alarm matches, whether one id or several were given, the error reports alarmId
		// as an invalid parameter.
		if (alarms.isEmpty()) {
			throw new IllegalArgumentException(MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "alarmId"));
		}
		// The choice follows the number of ids given, not the number found: "5,5", or "5,99" where
		// only alarm 5 exists, still returns the keyed form.
		if (ids.length > 1) {
			JSONObject keyed = new JSONObject();
			alarms.forEach(alarm -> keyed.put(String.valueOf(alarm.get("alarmId")), new JSONObject(alarm)));
			return keyed;
		}
		JSONObject alarm = new JSONObject(alarms.get(0));
		// The context comes from the first alarm's device, that is, its Alert SOURCE.
		alarm.put("deviceContext", getDeviceContext((String) alarms.get(0).get("deviceName")));
		JSONArray events = new JSONArray();
		// Events are matched on the alarm's ENTITY, newest first, with ID breaking ties, and
		// capped at 30.
		for (Map<String, Object> event : DBQueryUtil.query("SELECT TEXT, SEVERITY, TTIME FROM Event WHERE ENTITY = ? ORDER BY TTIME DESC, ID DESC LIMIT 30", alarms.get(0).get("entity"))) {
			events.put(new JSONObject().put("Event Message", event.get("text")).put("Event Severity", EventMgr.emgr.getSeverityName((Integer) event.get("severity")))
					.put("Event Time", format((Long) event.get("ttime"), timeZone)));
		}
		alarm.put("Top 30 Events", events);
		return alarm;
	}

	/**
	 * The alarms of a view (viewId ActiveAlarms: those not cleared; any other: all), sorted by
	 * sortByColumn (modTime) in sortByType order, one page of limit rows: {"rows": [...], "total": n}.
	 */
	public Map getAlertDetails(Map filters) throws SQLException {
		// The page query and the count share this view condition, so total matches the rows being
		// paged.
		String condition = "ActiveAlarms".equals(filters.get("viewId")) ? "a.SEVERITY <> 5" : "TRUE";
		String order = "asc".equalsIgnoreCase((String) filters.get("sortByType")) ? " ASC" : " DESC";
		// Both values may arrive as strings or as numbers; String.valueOf lets either one parse,
		// and a missing value takes its default.
		int limit = Integer.parseInt(String.valueOf(filters.getOrDefault("limit", "50")));
		int page = Integer.parseInt(String.valueOf(filters.getOrDefault("pageNumber", "1")));
		Map<String, Object> result = new HashMap<>();
		// Sorting by a.ID after MODTIME gives alarms with equal times a fixed order, so pages do
		// not overlap. pageNumber counts from 1: page 3 with limit 50 gives OFFSET 100.
		result.put("rows", getAlarms(condition + " ORDER BY a.MODTIME" + order + ", a.ID LIMIT ? OFFSET ?", TimeZone.getDefault(), limit, (page - 1) * limit));
		// Counts every matching alarm, not only those on the page.
		result.put("total", DBQueryUtil.getFirstValue("SELECT COUNT(*) FROM Alert a WHERE " + condition));
		return result;
	}

	/** The device's n most recently changed alarms. */
	public List<JSONObject> getRecentNAlertsOfDevice(int n, String moName) throws SQLException {
		List<JSONObject> alerts = new ArrayList<>();
		// Times are formatted in the server's default time zone, and only message, statusStr,
		// eventtype and modTime are kept.
		for (HashMap<String, Object> alarm : getAlarms("a.SOURCE = ? ORDER BY a.MODTIME DESC LIMIT ?", TimeZone.getDefault(), moName, n)) {
			alerts.add(new JSONObject().put("message", alarm.get("message")).put("statusStr", alarm.get("statusStr")).put("eventtype", alarm.get("eventtype")).put("modTime", alarm.get("modTime")));
		}
		return alerts;
	}

	/** The alarms that meet the condition on Alert a (which may end in ORDER BY and LIMIT), with times in the time zone. */
	public ArrayList<HashMap<String, Object>> getAlarms(String condition, TimeZone timeZone, Object... params) throws SQLException {
		ArrayList<HashMap<String, Object>> alarms = new ArrayList<>();
		// params bind, in order, to the ? marks of the condition.
		for (Map<String, Object> row : DBQueryUtil.query(ALARM_QUERY + " WHERE " + condition, params)) {
			alarms.add(toAlarm(row, timeZone));
		}
		return alarms;
	}

	private HashMap<String, Object> toAlarm(Map<String, Object> row, TimeZone timeZone) {
		HashMap<String, Object> alarm = new HashMap<>();
		// Severity must be present, because it is unboxed here and used for both statusNum and
		// statusStr.
		int severity = (Integer) row.get("severity");
		String who = (String) row.get("who");
		alarm.put("alarmId", row.get("id"));
		alarm.put("entity", row.get("entity"));
		alarm.put("deviceName", row.get("source"));
		alarm.put("displayName", row.get("displayname"));
		alarm.put("category", row.get("category"));
		alarm.put("message", row.get("message"));
		alarm.put("statusNum", severity);
		alarm.put("statusStr", EventMgr.emgr.getSeverityName(severity));
		alarm.put("alarmcode", row.get("alarmcode"));
		alarm.put("eventtype", row.get("eventtype"));
		alarm.put("who", who);
		// A null WHO gives "Unassigned" and "Unacknowledged"; WHO admin gives technician admin and
		// "Acknowledged by admin".
		alarm.put("technician", who == null ? "Unassigned" : who);
		alarm.put("Acknowledge", who == null ? "Unacknowledged" : "Acknowledged by " + who);
		alarm.put("modTimeLong", row.get("modtime"));
		alarm.put("modTime", format((Long) row.get("modtime"), timeZone));
		return alarm;
	}

	/** deviceType, category, osFamily and osConfidence ("high" when the type or description names the OS) of the device. */
	private JSONObject getDeviceContext(String moName) throws SQLException {
		// The LEFT JOIN keeps a device that has no OpManagerObject row; its category and
		// description are then null.
		List<Map<String, Object>> rows = DBQueryUtil.query("SELECT mo.TYPE, opm.CATEGORY, opm.SYSDESCR FROM ManagedObject mo LEFT JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE mo.NAME = ?", moName);
		// An unknown device gives an empty map, so it ends up as deviceType Unknown, with an empty
		// category, no OS family and low confidence.
		Map<String, Object> device = rows.isEmpty() ? new HashMap<>() : rows.get(0);
		// Nulls become the text "null" here: type Windows Server with a null description gives
		// "windows server null", which matches windows.
		String described = (device.get("type") + " " + device.get("sysdescr")).toLowerCase();
		String osFamily = "";
		for (String[] family : OS_FAMILIES) {
			if (osFamily.isEmpty() && described.contains(family[0])) {
				osFamily = family[1];
			}
		}
		// osConfidence is high exactly when some OS key was found in the type or the description.
		return new JSONObject().put("deviceType", device.get("type") == null ? "Unknown" : device.get("type")).put("category", device.getOrDefault("category", ""))
				.put("osFamily", osFamily).put("osConfidence", osFamily.isEmpty() ? "low" : "high");
	}

	/**
	 * A new SimpleDateFormat is made per call, since that class is not safe to share across
	 * threads; a null time gives "".
	 */
	private static String format(Long time, TimeZone timeZone) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		format.setTimeZone(timeZone);
		return format.format(new Date(time));
	}
}
