/*
 * Runs alarm profile evaluations and checks the alarms they raise and clear. Scheduled and
 * realtime profiles are saved managed and observed by polling the current alarm. The others are
 * saved unmanaged and placed in the cache by hand, so each AlarmProfileRunnable.run call is one
 * deterministic evaluation. Between runs, the tests change device rows, business hours, events or
 * group membership. They then read severity, with 1 for raised and 5 for cleared, plus event
 * counts and LastExecutedTime.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.RUN;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.criterion;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.device;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.request;
import static com.calvodex.opmanager.fault.alarmprofile.AlarmProfiles.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlarmProfileRunnableTest {

	/**
	 * An empty rearm object, so only the trigger or the reset-trigger flag can clear an alarm.
	 */
	private static final JSONObject NO_REARM = new JSONObject();

	private static JSONObject ramBelow(String value) {
		// One trigger criterion under key "1": RAMSIZE compared numerically with "<=".
		return new JSONObject().put("1", criterion(1, "RAMSIZE", "NUMERIC", "<=", value));
	}

	/**
	 * Binds the parameters to placeholders starting at 1 and runs the update, closing the
	 * statement afterwards.
	 */
	private static void sql(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	/** Saves the profile unmanaged (so nothing schedules it) and caches it for runs by hand. */
	private static long cached(HashMap<String, Object> request) throws Exception {
		request.put("manage", "false");
		long id = save(request);
		// The runnable looks the profile up in the cache, and an unmanaged profile is not cached
		// on save, so it is put there by hand.
		AlarmProfileUtil.alarmProfiles.put(id, AlarmProfileAPIHandler.getInstance().getAlarmProfileObject(id));
		return id;
	}

	/**
	 * Returns 0 when no current alarm exists, which tells "never raised" apart from cleared (5).
	 */
	private static int severity(long id) {
		AlarmCache alarm = EventMgr.emgr.getCurrentAlarm("AlarmProfile_" + id);
		return alarm == null ? 0 : alarm.getSeverity();
	}

	private static long events(long id) throws Exception {
		return (Long) DBQueryUtil.getFirstValue("SELECT COUNT(*) FROM Event WHERE ENTITY = ?", "AlarmProfile_" + id);
	}

	/**
	 * Polls every 50 ms, up to 100 times or about five seconds, because scheduled runs and event
	 * handling happen on other threads. Throws once time runs out.
	 */
	private static AlarmCache awaitAlarm(String entity, int severity) throws Exception {
		for (int i = 0; i < 100; i++) {
			AlarmCache alarm = EventMgr.emgr.getCurrentAlarm(entity);
			if (alarm != null && alarm.getSeverity() == severity) {
				return alarm;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No alarm of severity " + severity + " on " + entity);
	}

	@Test
	void aSavedProfileIsScheduledRaisesItsAlarmAndItsRearmClearsIt() throws Exception {
		long moid = device("sched", Map.of("ramSize", "2048", "category", "Server"));
		JSONObject trigger = ramBelow("4096").put("2", criterion(1, "CATEGORY", "STRING", "=", "Server"));
		JSONObject rearm = new JSONObject().put("1", criterion(1, "RAMSIZE", "NUMERIC", ">=", "8192"));
		// Saved managed, so the scheduler runs it. The device has 2048 MB and category Server, so
		// both trigger criteria hold and the alarm is raised.
		long id = save(request("sched", 1, trigger, "1 AND 2", rearm, "1", String.valueOf(moid)));
		assertEquals("sched" + RUN + " raised on \"sched" + RUN + "\"", awaitAlarm("AlarmProfile_" + id, 1).getMessage());
		assertNotEquals(-1L, DBQueryUtil.getFirstValue("SELECT LastExecutedTime FROM AlarmProfile WHERE ProfileId = ?", id));

		sql("UPDATE OpManagerObject SET RAMSIZE = 16384 WHERE NAME = ?", "sched" + RUN);
		// 16384 meets the rearm criterion ">= 8192", so this run clears the alarm to severity 5
		// with a "cleared" message.
		new AlarmProfileRunnable(id).run();
		assertEquals(5, severity(id));
		assertEquals("sched" + RUN + " cleared", EventMgr.emgr.getCurrentAlarm("AlarmProfile_" + id).getMessage());
	}

	@Test
	void consecutiveTimesAreCountedAndAnUnchangedAlarmIsNotRaisedAgain() throws Exception {
		long moid = device("consec", Map.of("ramSize", "1024"));
		HashMap<String, Object> request = request("consec", 1, ramBelow("4096"), "1", NO_REARM, "", String.valueOf(moid));
		// The trigger must hold on two runs in a row before the alarm is raised.
		request.put("consecutiveTimes", "2");
		long id = cached(request);
		new AlarmProfileRunnable(id).run();
		sql("UPDATE OpManagerObject SET RAMSIZE = 8192 WHERE NAME = ?", "consec" + RUN);
		// With 8192 MB the trigger fails, so the streak counted by the first run is lost.
		new AlarmProfileRunnable(id).run();
		sql("UPDATE OpManagerObject SET RAMSIZE = 1024 WHERE NAME = ?", "consec" + RUN);
		new AlarmProfileRunnable(id).run();
		// After the reset, the third run starts a new streak of one, so no alarm yet. The fourth
		// run reaches two and raises it.
		assertEquals(0, severity(id));
		new AlarmProfileRunnable(id).run();
		assertEquals(1, severity(id));
		new AlarmProfileRunnable(id).run();
		new AlarmProfileRunnable(id).run();
		// The fifth and sixth runs still match, but the unchanged alarm adds no event, so only the
		// first event is stored.
		assertEquals(1, events(id));
	}

	@Test
	void resetTriggerClearsWhenTheTriggerFailsAndWithoutItTheAlarmStays() throws Exception {
		long moid = device("reset", Map.of("ramSize", "1024"));
		long kept = cached(request("kept", 1, ramBelow("4096"), "1", NO_REARM, "", String.valueOf(moid)));
		HashMap<String, Object> request = request("reset", 1, ramBelow("4096"), "1", NO_REARM, "", String.valueOf(moid));
		request.put("resetTrigger", "true");
		long reset = cached(request);
		new AlarmProfileRunnable(kept).run();
		new AlarmProfileRunnable(reset).run();
		// Both profiles watch the same device, so this makes both triggers fail. Only the one with
		// resetTrigger clears, and the other stays at severity 1 since it has no rearm.
		sql("UPDATE OpManagerObject SET RAMSIZE = 8192 WHERE NAME = ?", "reset" + RUN);
		new AlarmProfileRunnable(kept).run();
		new AlarmProfileRunnable(reset).run();
		assertEquals(1, severity(kept));
		assertEquals(5, severity(reset));
	}

	@Test
	void aFailingCriterionQueryLeavesTheActiveAlarmAsItIs() throws Exception {
		long moid = device("failing", Map.of("ramSize", "1024"));
		// Compares RAMSIZE as a STRING against "lots", which makes the criterion's query fail.
		HashMap<String, Object> request = request("failing", 1, new JSONObject().put("1", criterion(1, "RAMSIZE", "STRING", "=", "lots")), "1", NO_REARM, "", String.valueOf(moid));
		request.put("resetTrigger", "true");
		long id = cached(request);
		// Raises the alarm directly, so there is an active alarm for the failing run to leave
		// alone.
		AlarmProfileRunnable.generateAlarm(false, -1L, AlarmProfileUtil.alarmProfiles.get(id));
		new AlarmProfileRunnable(id).run();
		// Even with resetTrigger set, a failed evaluation counts as neither match nor miss, and
		// the alarm stays raised.
		assertEquals(1, severity(id));
	}

	@Test
	void aRunOutsideTheBusinessHoursOfItsTimeWindowDoesNothing() throws Exception {
		long moid = device("window", Map.of("ramSize", "1024"));
		// A business-hour key unlikely to clash with existing entries.
		String rule = String.valueOf(System.nanoTime() % 1000000);
		String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()).toLowerCase();
		// Picks a weekday that is never today, so the first run falls outside the window.
		String otherDay = "sunday".equals(today) ? "monday" : "sunday";
		ReportUtil.businessHour.put(rule, Map.of(otherDay, "0-24"));
		HashMap<String, Object> request = request("window", 1, ramBelow("4096"), "1", NO_REARM, "", String.valueOf(moid));
		request.put("timeWindow", rule);
		long id = cached(request);
		new AlarmProfileRunnable(id).run();
		assertEquals(0, severity(id));
		// A skipped run leaves LastExecutedTime at -1, the value a never-run profile has.
		assertEquals(-1L, DBQueryUtil.getFirstValue("SELECT LastExecutedTime FROM AlarmProfile WHERE ProfileId = ?", id));
		// Covering today for all 24 hours lets the next run evaluate and raise the alarm.
		ReportUtil.businessHour.put(rule, Map.of(today, "0-24"));
		new AlarmProfileRunnable(id).run();
		assertEquals(1, severity(id));
	}

	@Test
	void aGroupProfileWithOneCriterionCountsMembersAndJudgesRearmWithTheRearmScope() throws Exception {
		long first = device("memberA", Map.of("ramSize", "1024"));
		long second = device("memberB", Map.of("ramSize", "1024"));
		ManagedObject group = new ManagedObject();
		group.setName("lgroup" + RUN);
		group.setType("LogicalGroup");
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(group);
		sql("INSERT INTO LogicalGroup (NAME, GROUPTYPE) VALUES (?, 'device')", group.getName());
		sql("INSERT INTO LogicalGroupMembers (GROUPID, MEMBERID) VALUES (?, ?), (?, ?)", group.getMoID(), first, group.getMoID(), second);
		// Both members have 1024 MB, so both satisfy the scoped trigger criterion and the first
		// run raises the alarm.
		JSONObject trigger = new JSONObject().put("2", criterion(1, "RAMSIZE", "NUMERIC", "<=", "2048").put("scopeType", "3").put("scopeValue", "2"));
		JSONObject rearm = new JSONObject().put("2", criterion(1, "RAMSIZE", "NUMERIC", ">=", "4096"));
		long id = cached(request("group", 2, trigger, "2", rearm, "2", String.valueOf(group.getMoID())));
		new AlarmProfileRunnable(id).run();
		assertEquals(1, severity(id));
		// memberA now fails the trigger, and it meets the rearm criterion, which has no scope of
		// its own. The next run clears the alarm.
		sql("UPDATE OpManagerObject SET RAMSIZE = 8192 WHERE NAME = ?", "memberA" + RUN);
		new AlarmProfileRunnable(id).run();
		assertEquals(5, severity(id));
	}

	@Test
	void aRealtimeProfileRaisesOnAMatchingAlertAndResetsWhenItClears() throws Exception {
		long moid = device("rt", Map.of("category", "Server"));
		// A realtime profile whose criteria match alerts with severity at most 2 and category
		// Server.
		JSONObject trigger = new JSONObject().put("1", criterion(100, "SEVERITY", "NUMERIC", "<=", "2")).put("2", criterion(100, "CATEGORY", "STRING", "=", "Server"));
		HashMap<String, Object> request = request("realtime", 1, trigger, "1 AND 2", NO_REARM, "", String.valueOf(moid));
		request.put("ruleType", "2");
		request.put("resetTrigger", "true");
		long id = save(request);
		Event event = new Event();
		event.setSource("rt" + RUN);
		event.setEntity("rt" + RUN + "_cpu");
		event.setCategory("Server");
		// The first event has severity 3, which fails "<= 2" and raises nothing. Re-adding it at
		// severity 1 matches.
		event.setSeverity(3);
		EventMgr.emgr.addEvent(event);
		event.setSeverity(1);
		EventMgr.emgr.addEvent(event);
		assertEquals("realtime" + RUN + " raised on \"rt" + RUN + "\"", awaitAlarm("AlarmProfile_" + id, 1).getMessage());
		// Severity 5 no longer matches, and resetTrigger clears the profile alarm. Processing the
		// event also stamps the profile's last processed time.
		event.setSeverity(5);
		EventMgr.emgr.addEvent(event);
		awaitAlarm("AlarmProfile_" + id, 5);
		assertTrue(AlarmProfileUtil.alarmProfiles.get(id).getLastProcessedTime() > 0);
	}

	@Test
	void aRealtimeProfileGroupsItsCriteriaByScopeWithWholeKeys() throws Exception {
		long moid = device("scoped", Map.of());
		JSONObject any = criterion(100, "SEVERITY", "NUMERIC", "<=", "2");
		JSONObject onDevice = criterion(100, "CATEGORY", "STRING", "=", "Server").put("scopeType", "1").put("scopeValue", String.valueOf(moid));
		// Criteria that share a scope form one group, and the pattern is rewritten over group
		// numbers. Here 2 (any scope) becomes group 1, while 3 and 20 (on the device) become group
		// 2, giving "1 AND 2".
		assertEquals("1 AND 2", groupCondition("scoped", new JSONObject().put("2", any).put("3", onDevice).put("20", onDevice), "2 AND (3 OR 20)", moid));
		// Key 32 stays whole and is not split into 3 and 2. The device group 32 is group 2 and the
		// pair 2, 3 is group 1, so "32 OR (2 AND 3)" becomes "2 OR 1".
		assertEquals("2 OR 1", groupCondition("cut", new JSONObject().put("2", any).put("3", any).put("32", onDevice), "32 OR (2 AND 3)", moid));
		// Key 12 is read as one criterion, so "(1 AND 2) OR 12" reduces to "1 OR 2".
		assertEquals("1 OR 2", groupCondition("ordered", new JSONObject().put("1", any).put("2", any).put("12", onDevice), "(1 AND 2) OR 12", moid));
	}

	/** The group match condition of a realtime profile saved with these criteria and pattern. */
	private static String groupCondition(String name, JSONObject trigger, String pattern, long moid) throws Exception {
		// Saved managed as rule type 2, so the saved profile is in the cache where the rewritten
		// condition is read.
		HashMap<String, Object> request = request(name, 1, trigger, pattern, NO_REARM, "", String.valueOf(moid));
		request.put("ruleType", "2");
		return AlarmProfileUtil.alarmProfiles.get(save(request)).getTriggerGroupMatchCondition();
	}

	@Test
	void everyAlertChangeReachesTheAlarmCache() throws Exception {
		TestServer.port();
		AlarmCacheHandler cache = AlarmCacheHandler.getInstance();
		Event event = new Event();
		event.setEntity("cached" + RUN);
		event.setSeverity(2);
		event.setText("down");
		EventMgr.emgr.addEvent(event);
		// Each addEvent updates the alarm cache at once: first with the text, then with the new
		// severity. An entity that never had an event has no cache entry.
		assertEquals("down", cache.getAlarmCache("cached" + RUN).getMessage());
		event.setSeverity(5);
		EventMgr.emgr.addEvent(event);
		assertEquals(5, cache.getAlarmCache("cached" + RUN).getSeverity());
		assertNull(cache.getAlarmCache("never" + RUN));
	}
}
