/*
 * Builds fixture data for the alarm-profile tests. device() inserts a Server-type topology object
 * and returns its MOID. criterion() and request() assemble the form map that
 * AlarmProfileAPIHandler.saveAlarmProfile takes, and save() submits that map and reads the new id
 * back from the AlarmProfile table. Every stored name gets the RUN suffix so that repeated runs
 * against the same database never clash on a name, while displayName keeps the bare name. Both
 * device() and save() call TestServer.port() first, so the server is up before the topology or
 * profile APIs are touched.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/** Test data for the alarm-profile tests: devices and profile requests, named uniquely per run. */
class AlarmProfiles {

	/**
	 * Computed once per JVM, so all fixtures from one run share one suffix and separate runs get
	 * different ones; for example, a clock reading of 35 gives "z".
	 */
	static final String RUN = Long.toString(System.nanoTime(), 36);

	/** Adds a device (ManagedObject and OpManagerObject rows) with the given properties and returns its MOID. */
	static long device(String name, Map<String, String> props) throws Exception {
		TestServer.port();
		OpManagerObject device = new OpManagerObject();
		Properties all = new Properties();
		// The caller's properties are copied first, so the fixed name, displayName and type put
		// below override any keys of the same name.
		all.putAll(props);
		all.put("name", name + RUN);
		all.put("displayName", name);
		all.put("type", "Server");
		device.setProperties(all);
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(device);
		return device.getMoID();
	}

	/** One criterion of a profile's criteria JSON, on the profile's own items. */
	static JSONObject criterion(int group, String name, String valueType, String condition, String value) {
		// Map.of rejects null keys and values, so every argument must be non-null or this throws
		// NullPointerException; group is stored as the criterion's "id".
		return new JSONObject(Map.of("id", group, "name", name, "valueType", valueType, "condition", condition, "value", value, "scopeType", "-1", "scopeValue", "-1"));
	}

	/** A save request of a scheduled profile checked every minute, raising a critical alarm. */
	static HashMap<String, Object> request(String name, int module, JSONObject trigger, String triggerPattern, JSONObject rearm, String rearmPattern, String selectedItems) {
		// Map.of takes at most ten pairs, so the request is built in batches of 10, 10 and 4 and
		// copied into a mutable HashMap that callers can still change.
		HashMap<String, Object> request = new HashMap<>(Map.of("profileName", name + RUN, "description", "test profile", "manage", "true", "moduleType", module, "timeInterval", "1",
				"timeUnit", "minutes", "timeWindow", "-1", "consecutiveTimes", "-1", "triggerSeverity", "1", "alarmSource", "-1"));
		request.putAll(Map.of("triggerMessage", "$RuleName raised on $ImpactedElements", "rearmMessage", "$RuleName cleared", "resetTrigger", "false", "triggerMatchCondition",
				triggerPattern, "rearmMatchCondition", rearmPattern, "triggerCriteria", trigger.toString(), "rearmCriteria", rearm.toString(), "selectedItems", selectedItems));
		request.putAll(Map.of("triggerWorkflow", "-1", "rearmWorkflow", "-1", "triggerNotification", "-1", "rearmNotification", "-1"));
		return request;
	}

	/** Saves the request and returns the new profile's id. */
	static long save(HashMap<String, Object> request) throws Exception {
		TestServer.port();
		Properties result = AlarmProfileAPIHandler.getInstance().saveAlarmProfile(request);
		if (!"true".equals(result.getProperty("success"))) {
			throw new AssertionError("Not saved: " + request);
		}
		// Only this run's rows match because the name carries RUN; MAX picks the newest id if the
		// same request was saved twice, and the cast assumes the driver returns a Long.
		return (Long) DBQueryUtil.getFirstValue("SELECT MAX(ProfileId) FROM AlarmProfile WHERE Name = ?", request.get("profileName"));
	}
}
