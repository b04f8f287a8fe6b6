/*
 * Builds one JSON payload for a problem, hands it to PlatformAIUtil.getProblemRCASummary and
 * returns whatever that gives. generateProblemSummary reads the problem row, then the problem's
 * alarms through AlarmApiUtil, and derives the device names and alarm ids from those alarms. It
 * reuses them in the device query, in the query for the devices' other alarms and in the topology
 * grouping. getConnectedGroups groups devices with a union-find kept in a map, and toJSON trims
 * alarms to ALARM_FIELDS.
 */
package com.adventnet.me.opmanager.aiops.problem.rca;

import com.adventnet.me.opmanager.aiops.platformAI.util.PlatformAIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.nms.eventdb.EventMgr;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Root-cause analysis of an event-correlation problem: gathers the problem, the alarms forming
 * it, the devices they are on, which of those devices are directly related in the topology, and
 * the devices' other active alarms, and asks the AI for the analysis.
 */
public class ProblemRCAUtil {

	private static final ProblemRCAUtil INSTANCE = new ProblemRCAUtil();
	/**
	 * The only alarm keys sent to the AI, for both the problem's alarms and the other alarms.
	 */
	private static final String[] ALARM_FIELDS = {"displayName", "message", "statusStr", "alarmcode", "modTime"};

	public static ProblemRCAUtil getInstance() {
		return INSTANCE;
	}

	/** The AI's {problemSummary, rootCause, propagation, recommendedActions}, or its failure. */
	public JSONObject generateProblemSummary(Long problemId) throws SQLException {
		// The problem must exist: an unknown id gives an empty list and get(0) throws. The Alert
		// join is a left join, so a problem whose alarm is gone still gives a row, with null
		// message and severity.
		Map<String, Object> problem = DBQueryUtil.query("SELECT p.PROBLEMTYPE, p.CREATEDTIME, a.MESSAGE, a.SEVERITY FROM ECProblem p LEFT JOIN Alert a ON a.ID = p.ALARMID WHERE p.PROBLEMID = ?", problemId).get(0);
		JSONObject problemContext = new JSONObject().put("problemId", problemId).put("problemType", problem.get("problemtype")).put("createdTime", problem.get("createdtime"))
				.put("message", problem.get("message")).put("severity", problem.get("severity") == null ? "Unknown" : EventMgr.emgr.getSeverityName((Integer) problem.get("severity")));

		AlarmApiUtil alarms = AlarmApiUtil.getInstance();
		List<HashMap<String, Object>> problemAlarms = alarms.getAlarms("a.ID IN (SELECT ALERTID FROM ECProblemAlerts WHERE PROBLEMID = ?) ORDER BY a.MODTIME", TimeZone.getDefault(), problemId);
		Set<String> deviceNames = new LinkedHashSet<>();
		List<Object> alarmIds = new ArrayList<>();
		problemAlarms.forEach(alarm -> {
			deviceNames.add((String) alarm.get("deviceName"));
			alarmIds.add(alarm.get("alarmId"));
		});
		// There is always at least one placeholder, so the IN list stays valid SQL when the
		// problem has no alarms; names then supplies a single value for it.
		String devicesIn = "(" + String.join(", ", Collections.nCopies(Math.max(1, deviceNames.size()), "?")) + ")";
		Object[] names = deviceNames.isEmpty() ? new Object[] {""} : deviceNames.toArray();

		JSONArray devices = new JSONArray();
		Map<Long, String> displayNames = new LinkedHashMap<>();
		for (Map<String, Object> device : DBQueryUtil.query("SELECT mo.MOID, mo.DISPLAYNAME, mo.TYPE, mo.IPADDRESS, mo.STATUS, opm.CATEGORY FROM ManagedObject mo"
				+ " LEFT JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE mo.NAME IN " + devicesIn + " ORDER BY mo.MOID", names)) {
			// Display names keyed by MOID, in MOID order, feed the topology grouping.
			displayNames.put((Long) device.get("moid"), (String) device.get("displayname"));
			devices.put(new JSONObject().put("displayName", device.get("displayname")).put("type", device.get("type")).put("category", device.get("category"))
					.put("ipAddress", device.get("ipaddress")).put("status", EventMgr.emgr.getSeverityName((Integer) device.get("status"))));
		}

		// Parameters follow the order of the SQL text: the device names for devicesIn first, then
		// the problem's alarm ids for NOT IN.
		List<Object> otherParams = new ArrayList<>(List.of(names));
		otherParams.addAll(alarmIds);
		String notInProblem = alarmIds.isEmpty() ? "" : " AND a.ID NOT IN (" + String.join(", ", Collections.nCopies(alarmIds.size(), "?")) + ")";
		// Leaves out the problem's own alarms, those of severity 5 and those whose entity starts
		// with EC_PROBLEM_. The backslashes make the underscores literal rather than LIKE
		// wildcards.
		List<HashMap<String, Object>> otherAlarms = alarms.getAlarms("a.SOURCE IN " + devicesIn + notInProblem + " AND a.SEVERITY <> 5 AND a.ENTITY NOT LIKE 'EC\\_PROBLEM\\_%' ORDER BY a.MODTIME DESC",
				TimeZone.getDefault(), otherParams.toArray());

		JSONObject payload = new JSONObject().put("problemContext", problemContext).put("problemAlerts", toJSON(problemAlarms)).put("devices", devices)
				.put("topology", new JSONObject().put("connectedGroups", getConnectedGroups(displayNames))).put("otherDeviceAlarms", toJSON(otherAlarms));
		return PlatformAIUtil.getInstance().getProblemRCASummary(payload);
	}

	/** The groups (two devices or more) of the devices that are linked, directly or through each other, in ElementRelationship. */
	private JSONArray getConnectedGroups(Map<Long, String> displayNames) throws SQLException {
		// Each device starts as its own root. Only links with both ends among the problem's
		// devices merge sets; links to any other device are ignored.
		Map<Long, Long> root = new HashMap<>();
		displayNames.keySet().forEach(moid -> root.put(moid, moid));
		for (Map<String, Object> link : DBQueryUtil.query("SELECT SOURCEMOID, TARGETMOID FROM ElementRelationship WHERE APPLICATION = 'OPM'")) {
			Long source = (Long) link.get("sourcemoid");
			Long target = (Long) link.get("targetmoid");
			if (root.containsKey(source) && root.containsKey(target)) {
				// Joins two sets by pointing one root at the other. Example: devices 1 to 4 with
				// links 1→2 and 2→3 give parents 1→2→3, so 1, 2 and 3 share root 3 while 4 stays
				// alone.
				root.put(find(root, source), find(root, target));
			}
		}
		Map<Long, JSONArray> groups = new LinkedHashMap<>();
		// Groups are listed in the order of their first device by MOID.
		displayNames.forEach((moid, name) -> groups.computeIfAbsent(find(root, moid), key -> new JSONArray()).put(name));
		JSONArray connected = new JSONArray();
		// Single devices are dropped, so the result is empty when none of the devices are linked.
		groups.values().stream().filter(group -> group.length() > 1).forEach(connected::put);
		return connected;
	}

	private static Long find(Map<Long, Long> root, Long moid) {
		// Follows parents recursively without shortening paths, so the depth equals the chain
		// length. The id must be a key of root.
		return root.get(moid).equals(moid) ? moid : find(root, root.get(moid));
	}

	private static JSONArray toJSON(List<HashMap<String, Object>> alarms) {
		JSONArray list = new JSONArray();
		for (HashMap<String, Object> alarm : alarms) {
			JSONObject item = new JSONObject();
			for (String field : ALARM_FIELDS) {
				// org.json removes a key that is put with a null value, so a field the alarm lacks
				// is left out.
				item.put(field, alarm.get(field));
			}
			list.put(item);
		}
		return list;
	}
}
