/*
 * Runs two servers against each other. This JVM is the central server, and a second JVM running
 * main is the probe, on its own "_probe" database. The probe reads one command per line on its
 * standard input and prints "OK <result>" on its standard output; onProbe sends a command and
 * answer waits for that reply. probes sets which probes central knows about. The tests check that
 * central reports pull the probe's hourly rows into central's report tables, that alarm-profile
 * and device-property changes reach the other side, and that a silent probe or a wrong peer key
 * fails. startProbe has to run first, since it starts the probe process and fills probeURL, which
 * the tests share.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.OpManagerServer;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.AvailabilityReports;
import com.adventnet.me.opmanager.server.reports.OverviewReports;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportsArchiver;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileAPIHandler;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.server.discovery.unifiedproperties.DeviceProperties;
import com.me.opmanager.server.discovery.unifiedproperties.DevicePropertiesUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A central server (the tests' server, with the central role flags) and a probe (a second JVM
 * running main below, on the tests' probe database <DB_NAME>_probe, driven by commands on its standard input: SQL on
 * its database, and the probe's side of the jobs).
 */
class CentralProbeTest {

	/**
	 * The probe is started with this same key through -DPEER_KEY. peerRefusesAWrongKey changes
	 * central's key for a moment to get a refusal.
	 */
	private static final String KEY = "test-peer-key";
	/**
	 * A base-36 suffix that makes probe, profile, rule and device names unique to this run, since
	 * both databases keep rows from earlier runs.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String PROBE = "probe-" + RUN;

	private static Process probe;
	private static PrintWriter toProbe;
	private static BufferedReader fromProbe;
	private static String probeURL;

	@BeforeAll
	static void startProbe() throws Exception {
		int centralPort = TestServer.port();
		NmsUtil.isCentral = true;
		System.setProperty("EE_MODE", "lite");
		System.setProperty("PEER_KEY", KEY);
		// The probe runs this same class on the same classpath, with the probe role, its own
		// database, region id 7 and central's URL. Its standard error goes to target/probe.log.
		probe = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-DSERVER_ROLE=probe",
				"-DDB_NAME=" + System.getProperty("DB_NAME") + "_probe", "-DPEER_KEY=" + KEY, "-DPROBE_ID=7", "-DCENTRAL_URL=http://localhost:" + centralPort, CentralProbeTest.class.getName())
				.redirectError(new File("target/probe.log")).start();
		toProbe = new PrintWriter(probe.getOutputStream(), true);
		fromProbe = new BufferedReader(new InputStreamReader(probe.getInputStream()));
		// The probe's first reply is the port its server started on, so this call blocks until the
		// probe is up.
		probeURL = "http://localhost:" + answer();
	}

	@AfterAll
	static void stopProbe() throws Exception {
		// Calling probes with no pairs leaves central with no Region objects.
		probes();
		NmsUtil.isCentral = false;
		System.clearProperty("EE_MODE");
		System.clearProperty("PEER_KEY");
		probe.destroy();
	}

	/** The probe's answer to its last command (its port, once started). */
	private static String answer() throws IOException {
		// Output lines that do not start with "OK " are skipped. If the probe's output ends before
		// a reply arrives, the IOException points to the probe's log.
		for (String line; (line = fromProbe.readLine()) != null; ) {
			if (line.startsWith("OK ")) {
				return line.substring(3);
			}
		}
		throw new IOException("The probe stopped; see target/probe.log");
	}

	private static String onProbe(String command) throws IOException {
		toProbe.println(command);
		return answer();
	}

	private static Object central(String query, Object... params) throws Exception {
		return DBQueryUtil.getFirstValue(query, params);
	}

	/** Central's probes become exactly these (name, address) pairs. */
	private static void probes(String... nameAndURL) throws Exception {
		// Every Region object is deleted first, so after this call central knows only the pairs
		// given. The arguments are read two at a time, so an odd count throws an
		// ArrayIndexOutOfBoundsException.
		DBQueryUtil.update("DELETE FROM ManagedObject WHERE TYPE = 'Region'");
		for (int i = 0; i < nameAndURL.length; i += 2) {
			DBQueryUtil.update("INSERT INTO ManagedObject (NAME, TYPE, CLASSNAME, PROPERTIES) VALUES (?, 'Region', 'ManagedObject', '{}')", nameAndURL[i]);
			DBQueryUtil.update("INSERT INTO RegionalServerInfo (NAME, URL) VALUES (?, ?)", nameAndURL[i], nameAndURL[i + 1]);
		}
	}

	/** A user-defined profile on the devices' RAM size, unmanaged and on no items. */
	static HashMap<String, Object> profile(String name) {
		// Map.of takes at most ten pairs, so the request is built from three maps. It is copied
		// into a HashMap so callers can add keys such as ruleType and profileID.
		HashMap<String, Object> request = new HashMap<>(Map.of("profileName", name, "description", "peer test", "manage", "false", "moduleType", 1, "timeInterval", "1",
				"timeUnit", "minutes", "timeWindow", "-1", "consecutiveTimes", "-1", "triggerSeverity", "1", "alarmSource", "-1"));
		request.putAll(Map.of("triggerMessage", "raised", "rearmMessage", "cleared", "resetTrigger", "false", "triggerMatchCondition", "1", "rearmMatchCondition", "",
				"triggerCriteria", "{\"1\":{\"id\":1,\"name\":\"RAMSIZE\",\"valueType\":\"NUMERIC\",\"condition\":\"<=\",\"value\":\"1\",\"scopeType\":\"-1\",\"scopeValue\":\"-1\"}}",
				"rearmCriteria", "{}", "selectedItems", "-1"));
		request.putAll(Map.of("triggerWorkflow", "-1", "rearmWorkflow", "-1", "triggerNotification", "-1", "rearmNotification", "-1"));
		return request;
	}

	/** A report on the data source over April 2025, from the first to the last day. */
	private static ReportParams aprilReport(int lastDay, Object dataSource) {
		// nanoTime serves as a report id that no earlier report used.
		ReportParams params = new ReportParams();
		params.reportID = System.nanoTime();
		params.name = "report " + params.reportID;
		params.time.startTime = ms("2025-04-01T00:00");
		// The date is built as "2025-04-0" plus the day, so only a lastDay from 1 to 9 gives a
		// date that can be parsed.
		params.time.endTime = ms("2025-04-0" + lastDay + "T23:59");
		params.dataSource = dataSource;
		params.parameterMap = new HashMap();
		return params;
	}

	@Test
	void reportOnLiteCentralGetsTheProbesRowsTablesAndFilter() throws Exception {
		// The loop below puts one noon row per day, 1 to 8 April, into the probe's per-day hourly
		// tables for poll id and MO id 424242. The stats value is day × 10 and the uptime day ×
		// 1000.
		probes(PROBE, probeURL);
		for (int day = 1; day <= 8; day++) {
			String table = "STATSDATA_HOURLY_4_" + day + "_2025", avail = "ElementAvailabilityHourly_4_" + day + "_2025";
			long time = ms("2025-04-0" + day + "T12:00");
			onProbe("update DROP TABLE IF EXISTS " + table + ", " + avail + "; CREATE TABLE " + table + " (LIKE STATSDATA); INSERT INTO " + table + " VALUES (424242, " + time + ", " + day * 10 + ", '')"
					+ "; CREATE TABLE " + avail + " (LIKE ElementAvailability); INSERT INTO " + avail + " VALUES (424242, '2025-04-0" + day + " 12:00', " + day * 1000 + ", 0)");
		}
		ReportsArchiver archiver = new ReportsArchiver(aprilReport(8, new OverviewReports()));
		assertNull(archiver.isReportGenerationFailed());
		assertEquals(List.of(PROBE), archiver.getDataAvailableProbeList());
		// On a lite central the probe's rows are collected into STATSDATAFORREPORTS, and the only
		// filter is the request id the archiver was given.
		assertEquals(List.of("STATSDATAFORREPORTS"), archiver.getTables("STATSDATA").get("STATSDATA"));
		List<String> types = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		assertEquals("REQUESTID=?", archiver.getTimeBlock("STATSDATA", types, values));
		assertEquals(List.of(archiver.requestId), values);
		String rows = "SELECT TOTALVALUE || '/' || TOTALCOUNT FROM STATSDATAFORREPORTS WHERE POLLID = 424242 AND REQUESTID = ?";
		// The eight stats values add up to 10 + 20 + ... + 80 = 360, over 8 rows.
		assertEquals("360/8", central(rows, archiver.requestId));
		ReportsArchiver oneDay = new ReportsArchiver(aprilReport(1, new OverviewReports()));
		// A report on 1 April alone gets only day 1's row: 10 over 1.
		assertEquals("10/1", central(rows, oneDay.requestId));
		ReportsArchiver availability = new ReportsArchiver(aprilReport(8, new AvailabilityReports()));
		// Uptime adds up to 1000 × (1 + ... + 8) = 36000, over 8 rows.
		assertEquals("36000/8", central("SELECT SUM(UPTIME) || '/' || COUNT(*) FROM AVAILDATAFORREPORTS WHERE MOID = 424242 AND REQUESTID = ?", availability.requestId));
		String rule = "Weekdays " + RUN;
		BusinessHoursInReport.addBusinessRule(rule, new JSONObject("{monday:'9-18',tuesday:'9-18',wednesday:'9-18',thursday:'9-18',friday:'9-18'}"), "");
		ReportParams weekdays = aprilReport(8, new OverviewReports());
		weekdays.businessRuleID = ReportUtil.businessRule.entrySet().stream().filter(e -> e.getValue().equals(rule)).findFirst().get().getKey();
		weekdays.parameterMap.put("isBusinessHour", "true");
		// 1 April 2025 is a Tuesday, so days 5 and 6 are the weekend. The noon rows of days 1, 2,
		// 3, 4, 7 and 8 fall inside 9-18, which gives 10 + 20 + 30 + 40 + 70 + 80 = 250 over 6
		// rows.
		assertEquals("250/6", central(rows, new ReportsArchiver(weekdays).requestId));
	}

	/** An advanced report of the module on the monitor over 1 and 2 May 2025, with its 95th percentile. */
	private static AdvancedReportBuilder advancedReport(String module, String monitor) {
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		// aprilReport's dates are replaced by the two days of May just below.
		builder.params = aprilReport(2, null);
		builder.params.time.startTime = ms("2025-05-01T00:00");
		builder.params.time.endTime = ms("2025-05-02T23:59");
		builder.moduleId = module;
		builder.perfMonitorsList.add(monitor);
		builder.valueTypes.add("95thPercentile");
		builder.percentileValue = "95";
		return builder;
	}

	private static long ms(String time) {
		return LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** A device and its interface on the probe, each with rows at 10:00 and 20:00 on 1 and 2 May 2025: CPU 10, 20, 30, 40, availability 3000 up and 600 down, traffic in 100 to 400 and out 10 to 40, rate 7 and 3. */
	private static void probeDevice() throws IOException {
		// The SQL starts by deleting the devices and polled data of earlier runs, then adds the
		// device, its interface and one CPU PolledData row. That single row is where the STATSDATA
		// rows below take their ID.
		StringBuilder sql = new StringBuilder("DELETE FROM ManagedObject WHERE NAME IN ('adv-dev', 'adv-if'); DELETE FROM PolledData WHERE AGENT = 'adv-dev'"
				+ "; INSERT INTO ManagedObject (NAME, TYPE, CLASSNAME, PROPERTIES) VALUES ('adv-dev', 'Server', 'OpManagerObject', '{}'), ('adv-if', 'Interface', 'SNMPInterface', '{}')"
				+ "; INSERT INTO OpManagerObject (NAME) VALUES ('adv-dev'); INSERT INTO SNMPInterface (NAME, PARENTNAME) VALUES ('adv-if', 'adv-dev')"
				+ "; INSERT INTO PolledData (NAME, AGENT, POLICYNAME) VALUES ('adv-dev', 'adv-dev', 'CPU')");
		for (int row = 1; row <= 4; row++) {
			// Rows 1 and 2 fall on 1 May and rows 3 and 4 on 2 May, because (row + 1) / 2 gives 1,
			// 1, 2, 2. Odd rows are at 10:00 and even rows at 20:00.
			String day = "_5_" + (row + 1) / 2 + "_2025", time = "2025-05-0" + (row + 1) / 2 + (row % 2 == 1 ? "T10:00" : "T20:00");
			// Each day's four hourly tables are created once, on that day's first row, and dropped
			// first so the test can run again.
			if (row % 2 == 1) {
				sql.append("; DROP TABLE IF EXISTS STATSDATA_HOURLY" + day + ", ElementAvailabilityHourly" + day + ", IfHCHourly" + day + ", IfHCHourlyRate" + day + "; CREATE TABLE STATSDATA_HOURLY" + day
						+ " (LIKE STATSDATA); CREATE TABLE ElementAvailabilityHourly" + day + " (LIKE ElementAvailability); CREATE TABLE IfHCHourly" + day + " (LIKE IfHCData); CREATE TABLE IfHCHourlyRate" + day + " (LIKE IfHCData)");
			}
			sql.append("; INSERT INTO STATSDATA_HOURLY" + day + " SELECT ID, " + ms(time) + ", " + row * 10 + ", '' FROM PolledData WHERE AGENT = 'adv-dev'; INSERT INTO ElementAvailabilityHourly" + day
					+ " SELECT MOID, '" + time + "', 3000, 600 FROM ManagedObject WHERE NAME = 'adv-dev'; INSERT INTO IfHCHourly" + day + " SELECT MOID, '" + time + "', " + row * 100 + ", " + row * 10
					+ " FROM ManagedObject WHERE NAME = 'adv-if'; INSERT INTO IfHCHourlyRate" + day + " SELECT MOID, '" + time + "', 7, 3 FROM ManagedObject WHERE NAME = 'adv-if'");
		}
		// The whole script goes as one "update" command, because main takes the SQL from the rest
		// of the line.
		onProbe("update " + sql);
	}

	@Test
	void advancedDeviceReportOnLiteCentralGetsThePerformanceAvailabilityAndPercentileRows() throws Exception {
		probes(PROBE, probeURL);
		probeDevice();
		AdvancedReportBuilder builder = advancedReport("1", "CPU");
		builder.availMonitorsList.add("Availability");
		long requestId = new ReportsArchiver(builder).requestId;
		// The CPU values 10, 20, 30 and 40 add up to 100 over 4 counts, which gives 25.0.
		assertEquals(25.0, central("SELECT SUM(TOTALVALUE) / SUM(TOTALCOUNT) FROM STATSDATAFORREPORTS WHERE REQUESTID = ?", requestId));
		// 38.5 is what linear interpolation gives at rank 0.95 × 3 = 2.85 of the sorted values: 30
		// + 0.85 × 10.
		assertEquals(38.5, central("SELECT VAL FROM STATSDATA95THFORREPORTS WHERE REQUESTID = ?", requestId));
		// Four rows of 3000 up and 600 down add up to 12000 and 2400.
		assertEquals("12000/2400", central("SELECT SUM(UPTIME) || '/' || SUM(DOWNTIME) FROM AVAILDATAFORREPORTS WHERE REQUESTID = ?", requestId));
	}

	@Test
	void advancedInterfaceReportOnLiteCentralGetsTheTrafficAndPercentileRows() throws Exception {
		probes(PROBE, probeURL);
		probeDevice();
		long requestId = new ReportsArchiver(advancedReport("2", "Traffic")).requestId;
		// Traffic in is 100 to 400, with an average of 250, and traffic out is 10 to 40, with an
		// average of 25.
		assertEquals("250/25", central("SELECT AVG(INVAL) || '/' || AVG(OUTVAL) FROM INTFSUMDATAFORREPORTS WHERE REQUESTID = ?", requestId));
		assertEquals("7/3", central("SELECT AVG(INVAL) || '/' || AVG(OUTVAL) FROM INTFRATEDATAFORREPORTS WHERE REQUESTID = ?", requestId));
		// The same interpolation as for CPU gives 300 + 0.85 × 100 = 385 for traffic in and 38.5
		// for traffic out.
		assertEquals("385/38.5", central("SELECT INVAL || '/' || OUTVAL FROM INTF95THDATAFORREPORTS WHERE REQUESTID = ?", requestId));
	}

	@Test
	void probeThatDoesNotAnswerEndsAsFailedReport() throws Exception {
		int closedPort;
		// The socket is bound to a free port and closed at once, so the probe registered below
		// points at a port nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		probes("silent-" + RUN, "http://localhost:" + closedPort);
		ReportsArchiver archiver = new ReportsArchiver(aprilReport(8, new OverviewReports()));
		// When a probe cannot be reached the report is marked as failed with the localised
		// message, the first log entry names that probe, and no tables are collected.
		assertEquals(NmsUtil.GetString("opmanager.advreports.reportGenerationFailed"), archiver.isReportGenerationFailed());
		assertEquals("silent-" + RUN, archiver.getLogEntries().get(0).get("probe"));
		assertTrue(archiver.getTables("STATSDATA").isEmpty());
	}

	@Test
	void peerRefusesAWrongKey() {
		// Only central's key is changed. The probe still expects KEY, so central's request is
		// refused with HTTP 401.
		System.setProperty("PEER_KEY", "wrong");
		try {
			IOException refused = assertThrows(IOException.class, () -> PeerServlet.send(probeURL, "611/delete", new Criteria(new Column("AlarmProfile", "ProfileId"), -1L, Criteria.EQUAL)));
			assertTrue(refused.getMessage().contains(" 401 "), refused.getMessage());
		} finally {
			// The key is put back even if the assertion fails, so later tests send the right key.
			System.setProperty("PEER_KEY", KEY);
		}
	}

	@Test
	void alarmProfileSavedOnProbeReachesCentralWithItsId() throws Exception {
		String name = "probe-profile-" + RUN;
		long id = Long.parseLong(onProbe("save " + name));
		// The probe was started with PROBE_ID=7. The test expects a profile saved there to get an
		// id above 7_000_000_000 and to be stored on central with RegionId 7.
		assertTrue(id > 7_000_000_000L);
		assertEquals(name, central("SELECT Name FROM AlarmProfile WHERE ProfileId = ? AND RegionId = 7", id));
		// Passing the id as a third word makes the probe update the profile it saved instead of
		// adding a new one.
		onProbe("save " + name + "-renamed " + id);
		assertEquals(name + "-renamed", central("SELECT Name FROM AlarmProfile WHERE ProfileId = ?", id));
		onProbe("manage " + id);
		assertEquals(true, central("SELECT Manage FROM AlarmProfile WHERE ProfileId = ?", id));
		onProbe("delete " + id);
		assertNull(central("SELECT Name FROM AlarmProfile WHERE ProfileId = ?", id));
	}

	@Test
	void defaultRuleChangesOnCentralReachTheProbe() throws Exception {
		probes(PROBE, probeURL);
		HashMap<String, Object> rule = profile("central-rule-" + RUN);
		// A profile with rule type 3 is expected to be copied from central to the registered probe
		// when it is saved, changed or deleted.
		rule.put("ruleType", "3");
		rule.put("ruleIdentifier", "PEER_TEST_RULE");
		AlarmProfileAPIHandler.getInstance().saveAlarmProfile(rule);
		long id = (Long) central("SELECT ProfileId FROM AlarmProfile WHERE Name = ?", rule.get("profileName"));
		assertEquals(rule.get("profileName"), onProbe("value SELECT Name FROM AlarmProfile WHERE RuleType = 3 AND ProfileId = " + id));
		rule.put("profileID", String.valueOf(id));
		rule.put("description", "changed on central");
		AlarmProfileAPIHandler.getInstance().saveAlarmProfile(rule);
		assertEquals("changed on central", onProbe("value SELECT Description FROM AlarmProfile WHERE ProfileId = " + id));
		AlarmProfileAPIHandler.getInstance().deleteAlarmProfile(id);
		// The probe prints "OK " + result, so a query that finds no row answers with the text
		// "null".
		assertEquals("null", onProbe("value SELECT Name FROM AlarmProfile WHERE ProfileId = " + id));
	}

	@Test
	void devicePropertiesChangedOnProbeReachCentral() throws Exception {
		String name = "probe-device-" + RUN;
		// The row starts as 'Old' on central. The probe's "device" command adds the device there
		// and changes its display name to "New".
		DBQueryUtil.update("INSERT INTO DeviceProperties (NAME, DISPLAYNAME) VALUES (?, 'Old')", name);
		onProbe("device " + name);
		assertEquals("New", central("SELECT DISPLAYNAME FROM DeviceProperties WHERE NAME = ?", name));
	}

	@Test
	void switchRenamedTwiceOnProbeIsAcknowledgedWithOneMappingOnCentral() throws Exception {
		String name = "probe-switch-" + RUN;
		long moid = System.nanoTime();
		// The device row exists on both sides with the same MOID. The probe also has a switch
		// config row for it, so a rename there changes a switch.
		DBQueryUtil.update("INSERT INTO DeviceProperties (NAME, MOID, DISPLAYNAME) VALUES (?, ?, 'Old')", name, moid);
		onProbe("update INSERT INTO DeviceProperties (NAME, MOID, DNSNAME, DISPLAYNAME) VALUES ('" + name + "', " + moid + ", '" + name + "', 'Old'); INSERT INTO SPMSwitchConfig (MOID, SWITCHNAME) VALUES (" + moid + ", '" + name + "')");
		List<String> refused = new ArrayList<>();
		// Records the messages and exceptions that central's PeerServlet logs while the probe
		// renames, so any refused change makes the test fail.
		Handler handler = new StreamHandler() {
			@Override
			public synchronized void publish(LogRecord record) {
				refused.add(record.getMessage() + ": " + record.getThrown());
			}
		};
		Logger.getLogger(PeerServlet.class.getName()).addHandler(handler);
		onProbe("rename " + name + " First");
		onProbe("rename " + name + " Second");
		Logger.getLogger(PeerServlet.class.getName()).removeHandler(handler);
		assertEquals(List.of(), refused);
		assertEquals("Second", central("SELECT DISPLAYNAME FROM DeviceProperties WHERE NAME = ?", name));
		// Two renames must leave only one OPMToSPMMapping row on central, and its CONFIGID must
		// equal the probe's SPMSwitchConfig CONFIGID.
		assertEquals("1/" + onProbe("value SELECT CONFIGID FROM SPMSwitchConfig WHERE MOID = " + moid), central("SELECT COUNT(*) || '/' || MAX(CONFIGID) FROM OPMToSPMMapping WHERE MOID = ?", moid));
	}

	/** The probe: starts the server, answers "OK <port>", then runs each command and answers "OK <result>". */
	public static void main(String[] args) throws Exception {
		// Port 0 is passed to the server, and the port it returns is printed as the first reply,
		// which startProbe waits for.
		System.out.println("OK " + OpManagerServer.start(0));
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = commands.readLine()) != null; ) {
			// Commands are split on single spaces, so names cannot contain spaces. The SQL
			// commands take the rest of the line instead.
			String[] words = line.split(" ");
			AlarmProfileAPIHandler profiles = AlarmProfileAPIHandler.getInstance();
			Object result;
			switch (words[0]) {
			case "update":
				// The 7 and 6 here cut off the "update " and "value " prefixes.
				result = DBQueryUtil.update(line.substring(7));
				break;
			case "value":
				result = DBQueryUtil.getFirstValue(line.substring(6));
				break;
			case "save":
				HashMap<String, Object> request = profile(words[1]);
				if (words.length > 2) {
					request.put("profileID", words[2]);
				}
				profiles.saveAlarmProfile(request);
				result = DBQueryUtil.getFirstValue("SELECT MAX(ProfileId) FROM AlarmProfile WHERE Name = ?", words[1]);
				break;
			case "manage":
				result = profiles.manageAlarmProfile(Long.parseLong(words[1]), true);
				break;
			case "delete":
				result = profiles.deleteAlarmProfile(Long.parseLong(words[1]));
				break;
			case "rename":
				DeviceProperties rename = new DeviceProperties(words[1]);
				rename.setDisplayName(words[2]);
				result = DevicePropertiesUpdater.getInstance().updateDeviceDetails(rename, "OPM");
				break;
			// Any other command word, "device" in the tests, adds the named device with display
			// name "Old" and changes it to "New".
			default:
				DevicePropertiesUpdater.getInstance().addDeviceDetails(new HashMap<>(Map.of("moName", words[1], "moId", 7L, "ipAddress", "127.0.0.1", "displayName", "Old")));
				DeviceProperties change = new DeviceProperties(words[1]);
				change.setDisplayName("New");
				result = DevicePropertiesUpdater.getInstance().updateDeviceDetails(change, "OPM");
			}
			System.out.println("OK " + result);
		}
		// Standard input has ended, so the probe exits, even if threads of the server it started
		// are still running.
		System.exit(0);
	}
}
