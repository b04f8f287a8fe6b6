/*
 * Seeds devices, a group, a monitor with hourly samples, three alarms tied into a correlated
 * problem, and traffic and firewall rows. It then drives the zia operations over HTTP as the
 * tester user and checks the answers against those seeded numbers. storeData runs once and first
 * clears what earlier runs left under the same names and ids, so counts such as three alarms stay
 * exact. All tests share that data and the single server from TestServer; tests that change vendor
 * settings reset them first, and the one that swaps a process-wide field restores it in finally.
 */
package com.adventnet.me.opmanager.server.api.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.aiops.GenAITestVendors;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.fault.alarmsuppression.SuppressAlarmDBUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.server.cache.AlarmCacheHandler;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The zia API through the dispatcher, on devices, alarms and module data the tests store, with the LLM vendor stand-in. */
class ZiaAPIHandlerTest {

	/**
	 * MoIDs of zt-web and zt-group, kept from setup because the operations take them as
	 * parameters.
	 */
	private static long web;
	private static long group;
	private static long pollId;
	/**
	 * Alert IDs kept as strings, because they are sent as query values and parsed back to long
	 * only for SQL.
	 */
	private static String cpuAlarm;
	private static String downAlarm;
	private static String problemAlarm;

	private static JSONObject call(String operation, String... params) throws Exception {
		return new JSONObject(raw(operation, params));
	}

	/**
	 * Params come as name, value pairs: an odd count throws at the last name, and a repeated name
	 * keeps its last value.
	 */
	private static String raw(String operation, String... params) throws Exception {
		Map<String, String> query = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			query.put(params[i], params[i + 1]);
		}
		return TestServer.call("zia/" + operation, query);
	}

	/**
	 * Properties are set before addObject, so the stored device already carries them; the object
	 * is returned so the caller can read its moID.
	 */
	private static ManagedObject add(ManagedObject mo, String name, String displayName, String type, int status, String... props) throws Exception {
		Properties properties = new Properties();
		for (int i = 0; i < props.length; i += 2) {
			properties.setProperty(props[i], props[i + 1]);
		}
		mo.setProperties(properties);
		mo.setName(name);
		mo.setDisplayName(displayName);
		mo.setType(type);
		mo.setStatus(status);
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
		return mo;
	}

	/**
	 * Every event uses source zt-web, which setup deletes on a rerun, and a distinct entity, so
	 * the lookup by entity finds the row this event produced.
	 */
	private static String raise(String entity, int severity, String text) throws Exception {
		Event event = new Event();
		event.setSource("zt-web");
		event.setDisplayName("ZT Web");
		event.setCategory("Server");
		event.setEntity(entity);
		event.setSeverity(severity);
		event.setText(text);
		event.setEventType("Threshold");
		EventMgr.emgr.addEvent(event);
		return String.valueOf(DBQueryUtil.getFirstValue("SELECT ID FROM Alert WHERE ENTITY = ?", entity));
	}

	@BeforeAll
	static void storeData() throws Exception {
		GenAITestVendors.baseURL();
		// A default CookieManager makes HttpURLConnection send back cookies the server sets, so
		// successive calls share whatever session depends on them.
		CookieHandler.setDefault(new CookieManager());
		// Removes rows left by earlier runs: the fixed ids 9001 to 9003 would clash, and leftover
		// alerts or a stored suppression would change the counts and states checked.
		// ZiaUserPreferences is emptied entirely, so the preference starts false.
		for (String sql : new String[] {"DELETE FROM ManagedObject WHERE NAME LIKE 'zt-%'", "DELETE FROM Alert WHERE SOURCE = 'zt-web'", "DELETE FROM Event WHERE SOURCE = 'zt-web'",
				"DELETE FROM PolledData WHERE AGENT = 'zt-web'", "DELETE FROM GraphDetails WHERE NAME = 'zt-cpu'", "DELETE FROM NFA_Router WHERE ROUTERID = 9001",
				"DELETE FROM NFA_Group WHERE GROUPID = 9002", "DELETE FROM FWA_Resource WHERE RESOURCEID = 9003", "DELETE FROM ZiaUserPreferences", "DELETE FROM SuppressAlarm WHERE NAME = 'zt-web'"}) {
			DBQueryUtil.update(sql);
		}
		// zt-web carries the properties that the device summary and script template report; zt-db
		// serves only as a group member and a relationship target.
		web = add(new OpManagerObject(), "zt-web", "ZT Web", "Linux", 1, "category", "Server", "hardDiskSize", "500", "sysDescr", "Linux zt-web 6.1", "ipAddress", "127.0.0.1").getMoID();
		long db = add(new OpManagerObject(), "zt-db", "ZT DB", "Windows 2019", 5, "category", "Server").getMoID();
		group = add(new ManagedObject(), "zt-group", "ZT Group", "LogicalGroup", 5).getMoID();
		DBQueryUtil.update("INSERT INTO LogicalGroup VALUES ('zt-group', 'device')");
		DBQueryUtil.update("INSERT INTO LogicalGroupMembers VALUES (?, ?), (?, ?)", group, web, group, db);
		// Marking zt-web as an agent device is what the script test later sees as This is Agent
		// Device.
		DBQueryUtil.update("INSERT INTO AgentObject VALUES ('zt-web')");
		DBQueryUtil.update("INSERT INTO ElementRelationship (SOURCEMOID, TARGETMOID, RELATIONTYPE) VALUES (?, ?, 'connected')", web, db);
		long now = System.currentTimeMillis();
		// One anomaly an hour old: actual 99 against expected 45 gives a deviation of (99 - 45) /
		// 45 = 120 percent, and a group anomaly count of 1.
		DBQueryUtil.update("INSERT INTO Anomaly (MOID, METRIC, TTIME, ACTUALVALUE, EXPECTEDVALUE) VALUES (?, 'CPU Utilization', ?, 99, 45)", web, now - 3600000);

		// The graph's DISPLAYNAME is what getZiaInsights returns as the monitor; GRAPHTOPOLLMAP
		// links the graph to the polled data.
		long graph = (Long) DBQueryUtil.getFirstValue("INSERT INTO GraphDetails (NAME, DISPLAYNAME, YAXISTEXT, PROTOCOL) VALUES ('zt-cpu', 'CPU Utilization', '%', 'SNMP') RETURNING GRAPHID");
		pollId = (Long) DBQueryUtil.getFirstValue("INSERT INTO PolledData (NAME, AGENT) VALUES ('CPUUtilization', 'zt-web') RETURNING ID");
		DBQueryUtil.update("INSERT INTO GRAPHTOPOLLMAP VALUES (?, ?)", graph, pollId);
		// Writes 60, 50 and 40 at now, one hour ago and two hours ago, giving an average of 50, a
		// latest value of 60 and a rising series. Each timestamp picks its own raw table, which is
		// created first because the samples can fall on different days.
		for (int hoursAgo = 0; hoursAgo <= 2; hoursAgo++) {
			String table = ReportUtil.getInstance().getRawTableName(now - hoursAgo * 3600000L);
			ReportUtil.getInstance().createRawTable(table);
			DBQueryUtil.update("INSERT INTO " + table + " (POLLID, TTIME, VAL) VALUES (?, ?, ?)", pollId, now - hoursAgo * 3600000L, 60 - 10 * hoursAgo);
		}

		// Three alarms on zt-web, counted as 3 Active Alarms by the health summary and as 3
		// entries by the device summary.
		cpuAlarm = raise("zt-web_CPU", 1, "CPU utilization is 98%");
		downAlarm = raise("zt-web_Status", 2, "Device not responding");
		problemAlarm = raise("EC_PROBLEM_zt", 1, "Correlated problem on ZT Web");
		// A bare Alert with only id and entity goes into the alarm cache, so lookups through the
		// cache see the problem alarm.
		Alert problem = new Alert();
		problem.setId(Long.parseLong(problemAlarm));
		problem.setEntity("EC_PROBLEM_zt");
		AlarmCacheHandler.getInstance().addOrUpdateAlarmWithProbeID(problem);
		// Links the problem alarm to the CPU and down alarms, giving the problemAlerts count of 2;
		// the conflict clauses let a rerun reuse the rows.
		long problemId = (Long) DBQueryUtil.getFirstValue("INSERT INTO ECProblem (ALARMID, PROBLEMTYPE) VALUES (?, 'RULE_SameSourceMultiMetric') ON CONFLICT (ALARMID) DO UPDATE SET PROBLEMTYPE = EXCLUDED.PROBLEMTYPE RETURNING PROBLEMID", Long.parseLong(problemAlarm));
		DBQueryUtil.update("INSERT INTO ECProblemAlerts VALUES (?, ?), (?, ?) ON CONFLICT DO NOTHING", problemId, Long.parseLong(cpuAlarm), problemId, Long.parseLong(downAlarm));

		// Router 9001 in group 9002 with flows of 500 and 20 bytes, read back as Total Traffic 520
		// and Member Count 1.
		DBQueryUtil.update("INSERT INTO NFA_Router VALUES (9001, 'zt-router', '127.0.0.1', 'Cisco')");
		DBQueryUtil.update("INSERT INTO NFA_Group VALUES (9002, 'zt-wan', 'Interface Group')");
		DBQueryUtil.update("INSERT INTO NFA_GroupMembers VALUES (9002, 9001)");
		DBQueryUtil.update("INSERT INTO NFA_Traffic VALUES (9001, ?, 'HTTPS', 'a', 'b', 500, 4), (9001, ?, 'DNS', 'a', 'c', 20, 1)", now, now);
		// One firewall with one rule of High risk and a Shadow anomaly, which the rule summaries
		// count.
		DBQueryUtil.update("INSERT INTO FWA_Resource VALUES (9003, 'zt-fw', 'ZT Firewall', '127.0.0.1', 'Fortinet', 'Firewall')");
		DBQueryUtil.update("INSERT INTO FWA_Rule (RULEID, RESOURCEID, RULENAME, SOURCE, DESTINATION, ACTION, RISK, RISKDESCRIPTION, ANOMALY) VALUES (9004, 9003, 'allow-all', 'any', 'any', 'allow', 'High', 'Any to any', 'Shadow')");
	}

	@Test
	void insightsSummariseAMonitorOverThePeriod() throws Exception {
		long now = System.currentTimeMillis();
		// The window from three hours ago to one minute ahead covers all three samples written
		// during setup.
		JSONObject insights = call("getZiaInsights", "pollId", String.valueOf(pollId), "period", "custom", "fromTime", String.valueOf(now - 3 * 3600000), "toTime", String.valueOf(now + 60000));
		assertEquals("CPU Utilization", insights.getString("monitor"));
		JSONObject statistics = insights.getJSONArray("insights").getJSONObject(0).getJSONObject("statistics");
		assertEquals(50.0, statistics.getDouble("average"));
		assertEquals(60.0, statistics.getDouble("latest"));
		assertEquals("rising", insights.getJSONArray("insights").getJSONObject(0).getString("trend"));
		assertEquals("The parameter pollId is missing.", call("getZiaInsights").getJSONObject("error").getString("message"));
	}

	@Test
	void botAnswersOptionsAndFormsAndIsRefusedUninitialised() throws Exception {
		// Every step uses chat 1 and runs in this order, each one answering the transcript that
		// came before it.
		JSONObject start = call("getInitialTranscripts", "chatID", "1");
		assertEquals("mainbot:::1", start.getString("key"));
		assertEquals("select_device", start.getJSONArray("message_details").getJSONObject(1).getJSONArray("data").getJSONObject(0).getString("option_id"));
		JSONObject device = call("getTheNextTranscript", "chatID", "1", "transcript", "{\"option_id\":\"Device_Actions:::zt-web\"}");
		assertEquals("zt-web", device.getJSONObject("context").getString("device"));
		JSONObject health = call("getTheNextTranscript", "chatID", "1", "transcript", "{\"option_id\":\"devicedetails_gethealthsummary:::zt-web\"}");
		assertEquals(3, health.getJSONArray("message_details").getJSONObject(0).getJSONObject("data").getInt("Active Alarms"));
		JSONObject form = call("getTheNextTranscript", "chatID", "1", "transcript", "{\"option_id\":\"inputForm:::SuppressAlarmsForm\"}");
		assertEquals("inputForm", form.getJSONArray("message_details").getJSONObject(0).getString("message_type"));
		// The %s slot sends the same form first without suppressInterval, which must come back as
		// inputForm_error, and then with 30.
		String submitted = "{\"option_id\":\"SuppressAlarmsForm\",\"formDetails\":{\"deviceName\":\"zt-web\",\"isEnabled\":\"true\"%s}}";
		JSONObject incomplete = call("getTheNextTranscript", "chatID", "1", "transcript", String.format(submitted, ""));
		assertEquals("inputForm_error", incomplete.getJSONArray("message_details").getJSONObject(0).getString("message_type"));
		assertEquals("mainbot:::2000", call("getTheNextTranscript", "chatID", "1", "transcript", String.format(submitted, ",\"suppressInterval\":\"30\"")).getString("key"));
		assertTrue(SuppressAlarmDBUtil.isElementInSuppressionState("zt-web", "Devices"));
		assertEquals("mainbot:::2000", call("getTheNextTranscript", "chatID", "1", "transcript", "{\"option_id\":\"alarmactions_acknowledgeAlarms:::" + cpuAlarm + "\"}").getString("key"));
		// Acknowledging records the requesting user in WHO, here tester, taken from TestServer's
		// key.
		assertEquals("tester", DBQueryUtil.getFirstValue("SELECT WHO FROM Alert WHERE ID = ?", Long.parseLong(cpuAlarm)));
		// An option the bot does not know answers with key mainbot:::3000 rather than an error.
		assertEquals("mainbot:::3000", call("getTheNextTranscript", "chatID", "1", "transcript", "{\"option_id\":\"no_such_option\"}").getString("key"));

		// Clearing the private ziaBot field by reflection stands for an uninitialised bot, which
		// must answer with code 5050; finally puts the running bot back so later tests still get
		// answers.
		Field bot = ZiaBotUtil.class.getDeclaredField("ziaBot");
		bot.setAccessible(true);
		Object running = bot.get(ZiaBotUtil.getInstance());
		bot.set(ZiaBotUtil.getInstance(), null);
		try {
			assertEquals(5050, call("getInitialTranscripts", "chatID", "1").getJSONObject("error").getInt("code"));
		} finally {
			bot.set(ZiaBotUtil.getInstance(), running);
		}
	}

	@Test
	void preferencesAreStoredPerUserAndAudited() throws Exception {
		assertFalse(call("getUserZiaPreferences").getBoolean("allowZiaEnabledLiveChat"));
		assertEquals("The action was done.", call("updateUserZiaPreferences", "allowZiaEnabledLiveChat", "true").getJSONObject("result").getString("message"));
		assertTrue(call("getUserZiaPreferences").getBoolean("allowZiaEnabledLiveChat"));
		// The audit text carries the changed preferences as JSON; the newest matching Audit row is
		// read.
		assertEquals("Zia preferences updated: {\"allowZiaEnabledLiveChat\":\"true\"}", DBQueryUtil.getFirstValue("SELECT DESCRIPTION FROM Audit WHERE DESCRIPTION LIKE 'Zia preferences%' ORDER BY ID DESC LIMIT 1"));
		assertEquals(5000, call("updateUserZiaPreferences").getJSONObject("error").getInt("code"));
	}

	@Test
	void anomaliesAndRelationshipsAreListedByDeviceAndGroup() throws Exception {
		assertTrue(raw("listDevicesWithAnomaly", "filterID", "4").contains("\"name\":\"zt-web\""));
		// A group filter with a seven-day period still finds zt-web, while an unknown filter id
		// returns an empty array rather than an error.
		assertEquals("zt-web", new JSONArray(raw("listDevicesWithAnomaly", "filterID", "group_" + group, "period", "last7days")).getJSONObject(0).getString("name"));
		assertEquals("[]", raw("listDevicesWithAnomaly", "filterID", "iv_999999"));
		assertTrue(raw("listGroupsWithAnomaly").contains("\"groupName\":\"zt-group\""));
		assertEquals(120.0, call("getAnomalyDataForDevice", "moid", String.valueOf(web)).getJSONArray("anomalies").getJSONObject(0).getDouble("deviation"));
		assertEquals(1, call("getAnomalyDataForGroup", "groupName", "zt-group").getInt("anomalyCount"));
		// A moid that is not a number fails with code 5000, and deviceMOID 0 gives an empty
		// object.
		assertEquals(5000, call("getAnomalyDataForDevice", "moid", "x").getJSONObject("error").getInt("code"));
		assertEquals("ZT DB", call("getElementRelationshipData", "deviceMOID", String.valueOf(web)).getJSONArray("relationships").getJSONObject(0).getString("displayName"));
		assertEquals("{}", raw("getElementRelationshipData", "deviceMOID", "0"));
	}

	@Test
	void summariesNeedSettingsAndAnswerFromTheStoredData() throws Exception {
		// resetAll clears the vendor settings, so the first call reports that none is configured;
		// store then saves a vendor with the valid key for the calls that follow.
		GenAITestVendors.resetAll();
		assertEquals("Default AI settings are not configured.", call("getGenAIDeviceSummary", "moID", String.valueOf(web)).getJSONObject("deviceSummary").getString("message"));
		GenAITestVendors.store("openai", GenAITestVendors.KEY, true);

		JSONObject device = call("getGenAIDeviceSummary", "moID", String.valueOf(web));
		assertEquals("OpenAI", device.getString("vendor"));
		String summary = device.getJSONObject("deviceSummary").getString("message");
		// The summary shows the seeded device, 500 from hardDiskSize and 3 alerts; the message is
		// passed to assertTrue so a failure prints it.
		assertTrue(summary.contains("- Device HardDisk Size: 500\n") && summary.contains("- Device Alerts: 3 entries") && summary.contains("Current Utilization Metrics:: 1 fields"), summary);
		assertEquals("The value of the parameter moID is not valid.", call("getGenAIDeviceSummary", "moID", "0").getJSONObject("deviceSummary").getString("message"));

		JSONObject alarm = call("getAlarmSummary", "alarmId", cpuAlarm).getJSONObject("summary");
		assertTrue(alarm.getString("rootCause").contains("- message: CPU utilization is 98%") && alarm.getString("workflows").contains("- WorkFlow Actions Available: 5 entries"), alarm.toString());
		assertTrue(call("getAlarmSummary", "alarmId", problemAlarm).getJSONObject("problemSummary").getString("propagation").contains("- problemAlerts: 2 entries"));
		assertTrue(call("getRecentAlarmsSummary", "alarmId", cpuAlarm + "," + downAlarm).getJSONObject("alertSummary").getString("message").contains("- Aggregates: 7 fields"));
		// Fifty commas followed by 1 make 51 comma-separated ids, one over the limit of 50.
		assertEquals("Select at most 50 alarms for an AI summary.", call("getRecentAlarmsSummary", "alarmId", ",".repeat(50) + "1").getJSONObject("alertSummary").getString("message"));
		// The check is >= 3 because, without alarmId, other alerts in the database are analysed
		// along with the three seeded ones.
		assertTrue(Integer.parseInt(call("getRecentAlarmsSummary").getString("totalAlarmsAnalyzed")) >= 3);
		assertTrue(call("getGroupSummary", "groupName", "zt-group").getJSONObject("groupSummary").getString("message").contains("- Group Name: ZT Group"));

		assertTrue(call("getNFADeviceSummary", "RouterID", "9001").getJSONObject("summaryData").getString("message").contains("- Total Traffic (bytes): 520"));
		assertTrue(call("getNFAGroupSummary", "GroupID", "9002").getJSONObject("summaryData").getString("message").contains("- Member Count: 1"));
		// An unknown router id gets a specific message, while a non-numeric GroupID gets only the
		// generic failure text.
		assertEquals("No router with the id 9009", call("getNFADeviceSummary", "RouterID", "9009").getJSONObject("summaryData").getString("message"));
		assertEquals("Unable to get a response from Default AI. Try again later.", call("getNFAGroupSummary", "GroupID", "x").getJSONObject("summaryData").getString("message"));
		assertTrue(call("getFWADeviceRuleSummary", "id", "9003", "devType", "Firewall").getJSONObject("summaryData").getString("message").contains("- Rule Overview: 8 fields"));
		// The padded id ' 9003 ' is still accepted, so the id is trimmed before use.
		assertTrue(call("getFWARuleRiskSummary", "id", " 9003 ", "devType", "Firewall").getJSONObject("summaryData").getString("message").contains("- Risk Categories: 1"));
		assertTrue(call("getFWARuleAnomalySummary", "id", "9003").getJSONObject("summaryData").getString("message").contains("- Anomalies: 5 fields"));
		assertEquals("The parameter devType is missing.", call("getFWARuleRiskSummary", "id", "9003").getJSONObject("summaryData").getString("message"));
		assertEquals("The value of the parameter id is not valid.", call("getFWARuleAnomalySummary", "id", "x").getJSONObject("summaryData").getString("message"));

		JSONObject script = call("generateScriptTemplate", "userQuery", "check disk usage", "moID", String.valueOf(web));
		// The query is extended with the device type from zt-web's record and the agent note from
		// its AgentObject row.
		assertTrue(script.getString("CommandLine").contains("- query: check disk usage for Linux device") && script.getString("CommandLine").contains("This is Agent Device"), script.toString());

		JSONArray usage = new JSONArray(raw("getGENAIUsageStats"));
		assertTrue(usage.toString().contains("\"operation\":\"Device summary\""), usage.toString());
	}

	@Test
	void vendorSettingsAreValidatedStoredListedAndReset() throws Exception {
		GenAITestVendors.resetAll();
		// consentStatus false refuses the save, and a key other than GenAITestVendors.KEY is
		// rejected as not valid.
		assertEquals("Unable to save the OpenAI settings.", call("updateGenAISettings", "APIKEY", "k", "consentStatus", "false", "isDefault", "true").getJSONObject("result").getString("message"));
		assertEquals("The API key is not valid.", call("updateGenAISettings", "APIKEY", "wrong", "consentStatus", "true", "isDefault", "true").getJSONObject("error").getString("message"));
		assertEquals("OpenAI settings saved.", call("updateGenAISettings", "APIKEY", GenAITestVendors.KEY, "consentStatus", "true", "isDefault", "true", "organizationName", "lab").getJSONObject("result").getString("message"));
		// Sending APIKEY configured for a vendor already set up reports updated and changes
		// organizationName to lab2; reading back shows configured in place of the key.
		assertEquals("OpenAI settings updated.", call("updateGenAISettings", "APIKEY", "configured", "consentStatus", "true", "isDefault", "true", "organizationName", "lab2").getJSONObject("result").getString("message"));
		JSONObject openai = call("getGenAISettings", "aiVendor", "openai");
		assertEquals("configured", openai.getString("APIKEY"));
		assertEquals("lab2", openai.getString("organizationName"));
		assertEquals(5000, call("getGenAISettings").getJSONObject("error").getInt("code"));

		// consentStatus is accepted in upper case.
		assertEquals("DeepSeek settings saved.", call("addDeepSeekSettings", "APIKEY", GenAITestVendors.KEY, "consentStatus", "TRUE", "isDefault", "false").getJSONObject("result").getString("message"));
		// A base URL nothing listens on and one that answers differently give two different
		// errors; only the URL from GenAITestVendors.baseURL() is saved.
		assertEquals("Cannot connect to the Ollama server. Check that it is running and that the base URL is right.",
				call("addOllamaSettings", "BASEURL", GenAITestVendors.closedURL(), "consentStatus", "true", "isDefault", "true").getJSONObject("error").getString("message"));
		assertEquals("The Ollama configuration is not valid.", call("addOllamaSettings", "BASEURL", "https://ollama.com", "consentStatus", "true", "isDefault", "true").getJSONObject("error").getString("message"));
		assertEquals("Ollama settings saved.", call("addOllamaSettings", "BASEURL", GenAITestVendors.baseURL(), "consentStatus", "true", "isDefault", "true").getJSONObject("result").getString("message"));
		JSONObject vendors = call("getGenAIVendors");
		assertTrue(vendors.getJSONObject("ollama").getBoolean("isDefault") && vendors.getJSONObject("deepseek").getBoolean("configured"));
		// Once this vendor is the default, summaries name it as their vendor.
		assertEquals("Ollama", call("getGroupSummary", "groupName", "zt-group").getString("vendor"));

		assertEquals("Ollama settings removed.", call("resetOllamaSettings").getJSONObject("result").getString("message"));
		assertTrue(call("getGenAIVendors").getJSONObject("openai").getBoolean("isDefault"), "the first usable vendor takes over");
		assertEquals("DeepSeek settings removed.", call("resetDeepSeekSettings").getJSONObject("result").getString("message"));
		assertEquals("OpenAI settings removed.", call("resetGenAISettings").getJSONObject("result").getString("message"));
		assertFalse(call("getGenAIVendors").getJSONObject("openai").getBoolean("configured"));
	}
}
