/*
 * Tests the business-hours rules: adding, reading, updating and deleting a rule, and the SQL
 * condition that keeps only rows inside a rule's day and hour windows. The stored rules and the
 * two ReportUtil caches, businessRule (id to name) and businessHour (id to day windows), are
 * checked to stay in step. The condition tests run against the BH_STATS table that start fills
 * with eight labelled rows, A to H. kept runs a condition and returns the labels of the rows it
 * keeps as one string, so "BCF" means rows B, C and F pass.
 */
package com.calvodex.opmanager.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BusinessHoursInReportTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.port();
		Connection connection = ConnectionPool.getInstance().getConnection();
		try (Statement st = connection.createStatement()) {
			st.execute("DROP TABLE IF EXISTS BH_STATS");
			// TTIME holds epoch milliseconds and COLLECTIONTIME a timestamp, so both styles of
			// condition can be tested against the same rows.
			st.execute("CREATE TABLE BH_STATS (INSTANCE VARCHAR(10), TTIME BIGINT, COLLECTIONTIME TIMESTAMP)");
		}
		// 2026-06-01 is a Monday.
		Object[][] rows = {{"A", "2026-06-01T09:30"}, {"B", "2026-06-01T10:30"}, {"C", "2026-06-01T18:30"}, {"D", "2026-06-01T19:30"},
				{"E", "2026-05-31T00:30"}, {"F", "2026-05-31T05:00"}, {"G", "2026-06-02T10:00"}, {"H", null}};
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO BH_STATS VALUES (?, ?, ?)")) {
			for (Object[] row : rows) {
				// Row H has no time at all, so the tests can check whether a condition keeps rows
				// with a null time.
				LocalDateTime time = row[1] == null ? null : LocalDateTime.parse((String) row[1]);
				ps.setString(1, (String) row[0]);
				// The milliseconds come from the system default zone, so TTIME and COLLECTIONTIME
				// name the same local time, for example Monday 09:30 for row A.
				ps.setObject(2, time == null ? null : time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				ps.setObject(3, time);
				ps.executeUpdate();
			}
		}
	}

	private static String kept(String condition) throws Exception {
		List<String> labels = new ArrayList<>();
		// The "WHERE 1 = 1" lets a condition that starts with " AND" be appended as it is. An
		// empty condition keeps every row.
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("SELECT INSTANCE FROM BH_STATS WHERE 1 = 1" + condition + " ORDER BY INSTANCE");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				labels.add(rs.getString(1));
			}
		}
		// The labels come back ordered by INSTANCE and joined with no separator, so the result is
		// an empty string when no row passes.
		return String.join("", labels);
	}

	@Test
	void rulesAreStoredAndTheCachesKeptInStep() throws Exception {
		// Rules stay in the database between runs, so the nanoTime suffix keeps each run's rule
		// name unique.
		String name = "Office hours " + System.nanoTime();
		assertFalse(BusinessHoursInReport.isBusinessRulePresent(name));
		assertTrue(BusinessHoursInReport.addBusinessRule(name, new JSONObject("{monday:'9-18',friday:'9-13'}"), "weekdays"));
		// The lookup still finds the rule after the name is upper-cased, so name matching ignores
		// case.
		assertTrue(BusinessHoursInReport.isBusinessRulePresent(name.toUpperCase()));
		String id = null;
		// The new rule's id is only found by scanning the list for its name, because the add call
		// returns just a boolean.
		for (Object rule : BusinessHoursInReport.listBusinessRules()) {
			if (name.equals(((Properties) rule).getProperty("ruleName"))) {
				id = ((Properties) rule).getProperty("ruleID");
			}
		}
		Map<String, String> days = Map.of("monday", "9-18", "friday", "9-13");
		assertEquals(name, ReportUtil.businessRule.get(id));
		assertEquals(days, ReportUtil.businessHour.get(id));
		Map details = BusinessHoursInReport.getBusinessRuleDetails(id);
		assertEquals("weekdays", details.get("description"));
		assertEquals(days, details.get("timeSettings"));

		// The update replaces the whole set of day windows: monday and friday are gone and only
		// sunday remains.
		assertTrue(BusinessHoursInReport.updateBusinessRule(Long.valueOf(id), name + " 2", new JSONObject("{sunday:'0-24'}"), "sundays"));
		assertEquals(Map.of("sunday", "0-24"), BusinessHoursInReport.getBusinessRuleDetails(id).get("timeSettings"));
		// The cache is cleared and reloaded so the following checks read the updated rule back
		// from the database, not from what the update left in memory.
		ReportUtil.businessHour.clear();
		ReportUtil.getInstance().loadBusinessRules();
		assertEquals(Map.of("sunday", "0-24"), ReportUtil.businessHour.get(id));
		assertEquals(name + " 2", ReportUtil.businessRule.get(id));

		assertTrue(BusinessHoursInReport.deleteBusinessRule(new String[]{id}));
		assertNull(ReportUtil.businessHour.get(id));
		assertTrue(BusinessHoursInReport.getBusinessRuleDetails(id).isEmpty());
		// The subquery makes kept return the labels of every row while rows for the rule remain,
		// and "" once the delete has removed all of them.
		assertEquals("", kept(" AND 0 < (SELECT COUNT(*) FROM BusinessRuleConfig WHERE RULEID = " + id + ")"));
	}

	@Test
	void aRuleWithoutADescriptionIsListed() throws Exception {
		String name = "No description " + System.nanoTime();
		// A null description must not stop the add, and the rule must still be listed.
		assertTrue(BusinessHoursInReport.addBusinessRule(name, new JSONObject("{monday:'9-18'}"), null));
		assertTrue(BusinessHoursInReport.listBusinessRules().stream().anyMatch(rule -> name.equals(((Properties) rule).getProperty("ruleName"))));
	}

	@Test
	void anUnknownOrBadRuleIdFails() {
		// An id with no stored rule gives an empty map, not null.
		assertTrue(BusinessHoursInReport.getBusinessRuleDetails("987654321").isEmpty());
		// A non-numeric id makes the delete return false.
		assertFalse(BusinessHoursInReport.deleteBusinessRule(new String[]{"not-a-number"}));
	}

	@Test
	void millisecondConditionKeepsTheRowsInTheWindows() throws Exception {
		Map<String, String> rule = Map.of("monday", "9-18", "sunday", "0-24");
		// Without the fourth argument the milliseconds condition keeps B, C and F.
		assertEquals("BCF", kept(BusinessHoursInReport.getBusinessConditionQuery(rule, "TTIME", true)));
		// With the fourth argument true, row H with its null time is kept as well.
		assertEquals("BCFH", kept(BusinessHoursInReport.getBusinessConditionQuery(rule, "TTIME", true, true)));
	}

	@Test
	void timestampConditionKeepsTheRowsInTheWindows() throws Exception {
		Map<String, String> rule = Map.of("monday", "9-18", "sunday", "0-24");
		assertEquals("BCFH", kept(BusinessHoursInReport.getBusinessConditionQuery(rule, "COLLECTIONTIME", false, true)));
		// This overload takes its flags as strings and returns a bare condition, so the leading "
		// AND " is added here. It keeps A, B, E and F.
		assertEquals("ABEF", kept(" AND " + BusinessHoursInReport.getBusinessConditionQuery(rule, "COLLECTIONTIME", "true", "false")));
	}

	@Test
	void aDayWithoutAWindowAddsNoCondition() throws Exception {
		// An empty window, like the single value "9", gives no condition at all, whichever
		// overload is used.
		assertEquals("", BusinessHoursInReport.getBusinessConditionQuery(Map.of("monday", ""), "TTIME", true, true));
		assertEquals("", BusinessHoursInReport.getBusinessConditionQuery(Map.of("monday", "9"), "COLLECTIONTIME"));
		// Applied to the table, an empty condition keeps all eight rows.
		assertEquals("ABCDEFGH", kept(BusinessHoursInReport.getBusinessConditionQuery(Map.of("monday", ""), "COLLECTIONTIME", false)));
	}
}
