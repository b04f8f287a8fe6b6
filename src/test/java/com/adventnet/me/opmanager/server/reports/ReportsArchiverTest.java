/*
 * Exercises ReportsArchiver on a small seeded set: device rep-dev1 with one CPU monitor, and for
 * three consecutive days hourly statistics, process, availability and interface tables with
 * samples at 10:00 and 20:00, plus monthly daily tables. Tests build ReportParams or an
 * AdvancedReportBuilder over a range and ask getTables which tables a report type reads. They then
 * sum or count the rows that those tables and the returned time block select, so each expected
 * figure traces back to the seeded values. Several tests lower the static
 * ReportConstants.maxDynamicTableCount to force the path that copies a range into archive tables
 * under a request id, and restore it in finally because later tests share it.
 */
package com.adventnet.me.opmanager.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportConstants;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.widgets.CapacityPlanningWidget;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportsArchiverTest {

	/**
	 * Suffixes of the three seeded days in the month_day_year order of the dated table names.
	 */
	private static final String[] DAYS = {"3_3_2025", "3_4_2025", "3_5_2025"};
	private static long pollId;
	private static long deviceId;

	/**
	 * Reads the text in the JVM's default zone, so epoch values line up with the local hours used
	 * in table names and timestamp columns.
	 */
	private static long ms(String localTime) {
		return LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Runs the statements in order on one Statement, for DDL and for SQL built by concatenation.
	 */
	private static void sql(String... statements) throws Exception {
		try (Statement st = ConnectionPool.getInstance().getConnection().createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/**
	 * Returns the first column of the first row as a double; it is also used with INSERT ...
	 * RETURNING, and the result is cast back to long for ids.
	 */
	private static double value(String query) throws Exception {
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(query); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getDouble(1);
		}
	}

	/** Statistics, availability, interface and process tables of 3, 4 and 5 March 2025 (a Monday to a Wednesday), at 10:00 and 20:00. */
	@BeforeAll
	static void tables() throws Exception {
		// Called first, so the server is up before the seeding SQL runs.
		TestServer.port();
		// rep-dev1 is kept across runs, a rep-dev2 left by an interrupted widget test is removed,
		// and REP_DEVICES is the view the percentile tests pass as inventory criteria.
		sql("INSERT INTO ManagedObject (NAME, TYPE, CLASSNAME, PROPERTIES) VALUES ('rep-dev1', 'RepServer', 'OpManagerObject', '{}') ON CONFLICT (NAME) DO NOTHING",
				"INSERT INTO OpManagerObject (NAME) VALUES ('rep-dev1') ON CONFLICT (NAME) DO NOTHING",
				"DELETE FROM ManagedObject WHERE NAME = 'rep-dev2'",
				"CREATE OR REPLACE VIEW REP_DEVICES AS SELECT MOID FROM ManagedObject WHERE NAME = 'rep-dev1'",
				"DELETE FROM PolledData WHERE AGENT = 'rep-dev1'");
		deviceId = (long) value("SELECT MOID FROM ManagedObject WHERE NAME = 'rep-dev1'");
		// Older PolledData of rep-dev1 was deleted above, so this is its only monitor until the
		// percentile test adds a Memory one.
		pollId = (long) value("INSERT INTO PolledData (NAME, AGENT, POLICYNAME) VALUES ('rep-dev1', 'rep-dev1', 'CPU') RETURNING ID");
		for (int d = 0; d < DAYS.length; d++) {
			String day = DAYS[d];
			String date = "2025-03-0" + (3 + d);
			// Tables are dropped and recreated with the layout of their base tables, so each run
			// starts from exactly these rows.
			sql("DROP TABLE IF EXISTS STATSDATA_HOURLY_" + day + ", ElementAvailabilityHourly_" + day + ", IfHCHourly_" + day + ", IfHCHourlyRate_" + day + ", PROCESSDATA_HOURLY_" + day,
					"CREATE TABLE STATSDATA_HOURLY_" + day + " (LIKE STATSDATA)", "CREATE TABLE PROCESSDATA_HOURLY_" + day + " (LIKE STATSDATA)",
					"CREATE TABLE ElementAvailabilityHourly_" + day + " (LIKE ElementAvailability)",
					"CREATE TABLE IfHCHourly_" + day + " (LIKE IfHCData)", "CREATE TABLE IfHCHourlyRate_" + day + " (LIKE IfHCData)");
			for (int hour : new int[]{10, 20}) {
				long time = ms(date + "T" + hour + ":00");
				// Gives 10 and 110 on the first day, 20 and 120 on the second, and 30 and 130 on
				// the third; all six add up to 420, and the 10:00 values to 60.
				double val = (hour == 10 ? 0 : 100) + 10 * (d + 1);
				// Each hour also gets an availability row of 3600000 ms and interface rows whose
				// last column is 1 in the sum tables and 2 in the rate tables, so the rate tables
				// hold 6 rows adding to 12.
				sql("INSERT INTO STATSDATA_HOURLY_" + day + " VALUES (" + pollId + ", " + time + ", " + val + ", '')",
						"INSERT INTO PROCESSDATA_HOURLY_" + day + " VALUES (" + pollId + ", " + time + ", " + val + ", 'java')",
						"INSERT INTO ElementAvailabilityHourly_" + day + " VALUES (" + deviceId + ", '" + date + " " + hour + ":00', 3600000, 0)",
						"INSERT INTO IfHCHourly_" + day + " VALUES (" + deviceId + ", '" + date + " " + hour + ":00', " + val + ", 1)",
						"INSERT INTO IfHCHourlyRate_" + day + " VALUES (" + deviceId + ", '" + date + " " + hour + ":00', " + val + ", 2)");
			}
		}
		// Monthly tables for the long-range test, where only the third month has rows: 40 and 50
		// at midnight of the first two seeded days. The raw interface table of a later day stays
		// empty.
		sql("DROP TABLE IF EXISTS STATSDATA_DAILY_1_2025, STATSDATA_DAILY_2_2025, STATSDATA_DAILY_3_2025, IfHCRaw_3_10_2025",
				"CREATE TABLE STATSDATA_DAILY_1_2025 (LIKE STATSDATA)", "CREATE TABLE STATSDATA_DAILY_2_2025 (LIKE STATSDATA)",
				"CREATE TABLE STATSDATA_DAILY_3_2025 (LIKE STATSDATA)", "CREATE TABLE IfHCRaw_3_10_2025 (LIKE IfHCData)",
				"INSERT INTO STATSDATA_DAILY_3_2025 VALUES (" + pollId + ", " + ms("2025-03-03T00:00") + ", 40, ''), (" + pollId + ", " + ms("2025-03-04T00:00") + ", 50, '')");
	}

	/** The id of a new business-hour rule on these days, e.g. {monday:'9-18'}. */
	private static String businessRule(String days) throws Exception {
		// The nanoTime suffix keeps each rule name unique, so the id is found by scanning
		// ReportUtil.businessRule for that name; get throws if the rule was never registered.
		String rule = "Rep rule " + System.nanoTime();
		BusinessHoursInReport.addBusinessRule(rule, new JSONObject(days), "");
		return ReportUtil.businessRule.entrySet().stream().filter(e -> e.getValue().equals(rule)).findFirst().get().getKey();
	}

	private static ReportParams params(long reportId, String start, String end) {
		ReportParams params = new ReportParams();
		params.reportID = reportId;
		params.name = "report " + reportId;
		params.time.startTime = ms(start);
		params.time.endTime = ms(end);
		params.parameterMap = new HashMap();
		return params;
	}

	/**
	 * Combines the tables with UNION ALL, then filters by the seeded pollId and the given clause;
	 * COALESCE turns an empty match into 0 rather than null.
	 */
	private static double sum(List<String> tables, String where) throws Exception {
		List<String> parts = new ArrayList<>();
		tables.forEach(table -> parts.add("SELECT * FROM " + table));
		return value("SELECT COALESCE(SUM(VAL), 0) FROM (" + String.join(" UNION ALL ", parts) + ") s WHERE POLLID = " + pollId + " AND " + where);
	}

	@Test
	void classicReportReadsTheDatedTablesOfEachTypeWithTheirTimeFilter() throws Exception {
		// The range ends at 23:30 on the second day, so it spans two days and reads their hourly
		// tables.
		ReportsArchiver archiver = new ReportsArchiver(params(7001, "2025-03-03T00:00", "2025-03-04T23:30"));
		List<String> stats = archiver.getTables("STATSDATA").get("STATSDATA");
		assertEquals(List.of("STATSDATA_HOURLY_3_3_2025", "STATSDATA_HOURLY_3_4_2025"), stats);
		assertTrue(archiver.isStandardArchiveTablePerType("STATSDATA") && archiver.isHourlyTable());
		// The time block keeps all four samples of those days: 10 + 110 + 20 + 120 = 260.
		assertEquals(260.0, sum(stats, archiver.getTimeBlock("STATSDATA", null, null)));

		assertEquals(List.of("ElementAvailabilityHourly_3_3_2025", "ElementAvailabilityHourly_3_4_2025"), archiver.getTables("AVAILDATA").get("AVAILDATA"));
		// The end is cut to the whole hour, 23:00, and that cut is written back into the shared
		// ReportParams, as the next assertion checks.
		assertEquals("(A.COLLECTIONTIME >= TIMESTAMP '2025-03-03 00:00:00.0' AND A.COLLECTIONTIME <= TIMESTAMP '2025-03-04 23:00:00.0')",
				archiver.getTimeBlock("AVAILDATA", null, null, "A"));
		assertEquals(ms("2025-03-04T23:00"), archiver.getReportParams().time.endTime);

		Map<String, List<String>> tables = archiver.getTables("INTFDATA");
		assertEquals(List.of("IfHCHourly_3_3_2025", "IfHCHourly_3_4_2025"), tables.get("SUMTABLES"));
		assertEquals(List.of("IfHCHourlyRate_3_3_2025", "IfHCHourlyRate_3_4_2025"), tables.get("RATETABLES"));
		assertTrue(archiver.getTimeBlock("INTFDATA", null, null).startsWith("(COLLECTIONTIME >= TIMESTAMP '2025-03-03"));

		// VOIP types take their names from the given list with an Hourly suffix; the SD key is
		// present but empty, and no time block applies.
		tables = archiver.getTables("VOIPWANRTTDATA", List.of("VOIPJitter", "RoundTripTime"));
		assertEquals(List.of("VOIPJitterHourly"), tables.get("VOIPJitter"));
		assertEquals(List.of("RoundTripTimeHourly"), tables.get("RoundTripTime"));
		assertEquals(List.of(), tables.get("VOIPJitterSD"));
		assertNull(archiver.getTimeBlock("VOIPWANRTTDATA", null, null));

		assertEquals(List.of("PROCESSDATA_HOURLY_3_3_2025", "PROCESSDATA_HOURLY_3_4_2025"), archiver.getTables("PROCESSDATA").get("PROCESSDATA"));
		// A fresh archiver with the third argument true gets only today's raw table name, whatever
		// range was requested.
		assertEquals(List.of(ReportUtil.getInstance().getTodayRawTableName()),
				new ReportsArchiver(params(7001, "2025-03-03T00:00", "2025-03-04T23:30")).getTables("STATSDATA", null, true).get("STATSDATA"));

		assertEquals(List.of("FORECASTDATAFORREPORT"), archiver.getTables("FORECASTDATA").get("FORECASTDATA"));
		List<String> types = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		// The forecast block is a bound REQUESTID: its type is appended to types and its value to
		// values, and that value then selects the stored slope.
		assertEquals("ST.REQUESTID=?", archiver.getTimeBlock("FORECASTDATA", types, values));
		assertEquals(List.of("LONG"), types);
		// The expected slope is 10 per day, expressed per millisecond.
		assertEquals(10.0 / 86400000, value("SELECT SLOPE FROM FORECASTDATAFORREPORT WHERE REQUESTID = " + values.get(0)), 1e-12);
	}

	@Test
	void aRangeOverTheTableLimitIsArchivedUnderOneRequestId() throws Exception {
		int limit = ReportConstants.maxDynamicTableCount;
		// With a limit of 2 tables, the three-day range is too large, so its data is copied into
		// archive tables under one request id.
		ReportConstants.maxDynamicTableCount = 2;
		try {
			ReportParams params = params(7002, "2025-03-03T00:00", "2025-03-05T23:30");
			ReportsArchiver archiver = new ReportsArchiver(params);
			assertEquals(List.of("STATSDATAFORREPORTS"), archiver.getTables("STATSDATA").get("STATSDATA"));
			long requestId = archiver.requestId;
			assertTrue(archiver.isSpecialFormulaRequired("STATSDATA"));
			assertEquals("(TOTALVALUE/TOTALCOUNT)", archiver.getSpecialFormulaForTable("STATSDATA"));
			// Archived rows keep totals and counts, so the average is 420 / 6 = 70.
			assertEquals(70.0, value("SELECT TOTALVALUE/TOTALCOUNT FROM STATSDATAFORREPORTS WHERE REQUESTID = " + requestId));
			assertEquals("S.REQUESTID=" + requestId, archiver.getTimeBlock("STATSDATA", null, null, "S"));

			assertEquals(List.of("AVAILDATAFORREPORTS"), archiver.getTables("AVAILDATA").get("AVAILDATA"));
			// The six availability rows, the rate sum 6 × 2 = 12 and the process sum 420 all sit
			// under the same request id.
			assertEquals(6, value("SELECT COUNT(*) FROM AVAILDATAFORREPORTS WHERE REQUESTID = " + requestId));
			Map<String, List<String>> tables = archiver.getTables("INTFDATA");
			assertEquals(List.of("INTFSUMDATAFORREPORTS"), tables.get("SUMTABLES"));
			assertEquals(List.of("INTFRATEDATAFORREPORTS"), tables.get("RATETABLES"));
			assertEquals(12, value("SELECT SUM(OUTVAL) FROM INTFRATEDATAFORREPORTS WHERE REQUESTID = " + requestId));
			assertEquals(List.of("STATSDATAProcessStatistics"), archiver.getTables("PROCESSDATA").get("PROCESSDATA"));
			assertEquals(420, value("SELECT SUM(VAL) FROM STATSDATAProcessStatistics WHERE REQUESTID = " + requestId));
			// The data store keeps this archiver by request id and maps report 7002 to that id.
			assertEquals(archiver, ReportsDataStore.getInstance().getArchiver(requestId));
			assertEquals(requestId, ReportsDataStore.getInstance().getAllReportRequestIds().get(7002L));
		} finally {
			ReportConstants.maxDynamicTableCount = limit;
		}
	}

	@Test
	void aVoipReportOverTheLimitLeavesTheTablesOfTheOtherTypesAlone() throws Exception {
		sql("DROP TABLE IF EXISTS VOIPJitterHourly", "CREATE TABLE VOIPJitterHourly (COLLECTIONTIME TIMESTAMP, VAL DOUBLE PRECISION)",
				"INSERT INTO VOIPJitterHourly VALUES ('2025-03-03 10:00', 5)");
		ReportsArchiver archiver = new ReportsArchiver(params(7014, "2025-03-03T00:00", "2025-03-04T23:30"));
		// STATSDATA is resolved first under the normal limit; the limit then drops to 0, so only
		// the VOIP call goes over it.
		archiver.getTables("STATSDATA");
		int limit = ReportConstants.maxDynamicTableCount;
		ReportConstants.maxDynamicTableCount = 0;
		try {
			Map<String, List<String>> tables = archiver.getTables("VOIPWANRTTDATA", List.of("VOIPJitter"));
			// The returned map still holds the earlier STATSDATA list unchanged, so archiving one
			// type leaves the dated tables of the others in place.
			assertEquals(List.of("STATSDATA_HOURLY_3_3_2025", "STATSDATA_HOURLY_3_4_2025"), tables.get("STATSDATA"));
			assertEquals(List.of("VOIPJitterForReports"), tables.get("VOIPJitter"));
			assertEquals(5.0, value("SELECT VAL FROM VOIPJitterForReports WHERE REQUESTID = " + archiver.requestId));
		} finally {
			ReportConstants.maxDynamicTableCount = limit;
		}
	}

	@Test
	void theTemporaryArchiveKeepsTheBusinessHoursAndExcludedDays() throws Exception {
		ReportParams params = params(7012, "2025-03-03T00:00", "2025-03-05T23:30");
		// Only the Monday and Tuesday hours from 9 to 18 count, and Tuesday is then excluded, so
		// just the first day's 10:00 sample survives: value 10, one availability row and a process
		// sum of 10.
		params.businessRuleID = businessRule("{monday:'9-18',tuesday:'9-18'}");
		params.parameterMap.put("isBusinessHour", "true");
		params.parameterMap.put("excludedDays", "tuesday");
		int limit = ReportConstants.maxDynamicTableCount;
		ReportConstants.maxDynamicTableCount = 2;
		try {
			ReportsArchiver archiver = new ReportsArchiver(params);
			assertEquals(List.of("STATSDATAFORREPORTS"), archiver.getTables("STATSDATA").get("STATSDATA"));
			assertEquals(10.0, value("SELECT SUM(TOTALVALUE)/SUM(TOTALCOUNT) FROM STATSDATAFORREPORTS WHERE REQUESTID = " + archiver.requestId));
			archiver.getTables("AVAILDATA");
			assertEquals(1, value("SELECT COUNT(*) FROM AVAILDATAFORREPORTS WHERE REQUESTID = " + archiver.requestId));
			archiver.getTables("PROCESSDATA");
			assertEquals(10, value("SELECT SUM(VAL) FROM STATSDATAProcessStatistics WHERE REQUESTID = " + archiver.requestId));
		} finally {
			ReportConstants.maxDynamicTableCount = limit;
		}
	}

	@Test
	void aDevicesPercentileReadsTheMonitorsOfItsPolledDataAgent() throws Exception {
		// A second monitor of rep-dev1, with 40 and 60 on a fourth day, a Thursday.
		long monitor = (long) value("INSERT INTO PolledData (NAME, AGENT, POLICYNAME) VALUES ('rep-memory', 'rep-dev1', 'Memory') RETURNING ID");
		sql("DROP TABLE IF EXISTS STATSDATA_HOURLY_3_6_2025", "CREATE TABLE STATSDATA_HOURLY_3_6_2025 (LIKE STATSDATA)",
				"INSERT INTO STATSDATA_HOURLY_3_6_2025 VALUES (" + monitor + ", " + ms("2025-03-06T10:00") + ", 40, ''), (" + monitor + ", " + ms("2025-03-06T20:00") + ", 60, '')");
		AdvancedReportBuilder builder = builder(7013);
		builder.params = params(7013, "2025-03-06T00:00", "2025-03-06T23:30");
		builder.valueTypes.add("95thPercentile");
		builder.percentileValue = "95";
		builder.inventoryCriteriaViewName = "REP_DEVICES";
		builder.reportsArchiver = new ReportsArchiver(builder);
		assertEquals(List.of("STATSDATA95THFORREPORTS"), builder.reportsArchiver.getTables("STATSDATA").get("95THTABLES"));
		// With no monitor list, every monitor of the devices in REP_DEVICES is read; 59 matches 40
		// + 0.95 × (60 - 40).
		assertEquals(59.0, value("SELECT VAL FROM STATSDATA95THFORREPORTS WHERE POLLID = " + monitor + " AND REQUESTID = " + builder.reportsArchiver.requestId));
		builder.params.businessRuleID = businessRule("{thursday:'9-18'}");
		builder.params.parameterMap.put("isBusinessHour", "true");
		builder.reportsArchiver = new ReportsArchiver(builder);
		builder.reportsArchiver.getTables("STATSDATA");
		// Thursday business hours from 9 to 18 keep only the 10:00 value, so the percentile
		// becomes 40.
		assertEquals(40.0, value("SELECT VAL FROM STATSDATA95THFORREPORTS WHERE POLLID = " + monitor + " AND REQUESTID = " + builder.reportsArchiver.requestId));
	}

	@Test
	void longRangesReadDailyTablesAndMissingTablesGiveNone() {
		// A range of about two months reads the monthly daily tables from the start month to the
		// end month, not hourly tables.
		ReportsArchiver archiver = new ReportsArchiver(params(7003, "2025-01-10T00:00", "2025-03-05T00:00"));
		assertEquals(List.of("STATSDATA_DAILY_1_2025", "STATSDATA_DAILY_2_2025", "STATSDATA_DAILY_3_2025"), archiver.getTables("STATSDATA").get("STATSDATA"));
		assertFalse(archiver.isHourlyTable());
		ReportParams periodic = params(7003, "2025-01-10T00:00", "2025-03-05T00:00");
		periodic.isTimeStampReport = true;
		assertEquals(3, new ReportsArchiver(periodic).getTables("STATSDATA").get("STATSDATA").size());

		// A range with no tables gives null for interface data but an empty list for statistics; a
		// day whose only interface table is the empty raw one also gives null.
		assertNull(new ReportsArchiver(params(7003, "2019-01-01T00:00", "2019-01-02T00:00")).getTables("INTFDATA"));
		assertNull(new ReportsArchiver(params(7003, "2025-03-10T00:00", "2025-03-10T12:00")).getTables("INTFDATA"));
		assertEquals(List.of(), new ReportsArchiver(params(7003, "2019-01-01T00:00", "2019-01-02T00:00")).getTables("STATSDATA").get("STATSDATA"));
	}

	/**
	 * Builds an advanced report over the three seeded days with module 1, which the tests extend
	 * with monitors, value types and criteria.
	 */
	private static AdvancedReportBuilder builder(long reportId) {
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		builder.params = params(reportId, "2025-03-03T00:00", "2025-03-05T23:30");
		builder.moduleId = "1";
		return builder;
	}

	@Test
	void advancedReportArchivesThePercentileOfTheMatchedDevices() throws Exception {
		AdvancedReportBuilder builder = builder(7004);
		builder.perfMonitorsList.add("CPU");
		builder.valueTypes.add("95thPercentile");
		builder.percentileValue = "95";
		builder.inventoryCriteriaViewName = "REP_DEVICES";
		builder.reportsArchiver = new ReportsArchiver(builder);
		Map<String, List<String>> tables = builder.reportsArchiver.getTables("STATSDATA");
		assertEquals(3, tables.get("STATSDATA").size());
		assertEquals(List.of("STATSDATA95THFORREPORTS"), tables.get("95THTABLES"));
		// Sorted, the six values are 10, 20, 30, 110, 120, 130; position (6 - 1) × 0.95 = 4.75
		// falls between 120 and 130, giving 120 + 0.75 × 10 = 127.5.
		assertEquals(127.5, value("SELECT VAL FROM STATSDATA95THFORREPORTS WHERE REQUESTID = " + builder.reportsArchiver.requestId));
		int limit = ReportConstants.maxDynamicTableCount;
		ReportConstants.maxDynamicTableCount = 2;
		try {
			builder.reportsArchiver = new ReportsArchiver(builder);
			tables = builder.reportsArchiver.getTables("STATSDATA");
			assertEquals(List.of("STATSDATAFORREPORTS"), tables.get("STATSDATA"));
			// Going over the limit moves the statistics to the archive table, but the percentile
			// stays 127.5.
			assertEquals(127.5, value("SELECT VAL FROM STATSDATA95THFORREPORTS WHERE REQUESTID = " + builder.reportsArchiver.requestId));
		} finally {
			ReportConstants.maxDynamicTableCount = limit;
		}
		// The monitor list becomes a POLICYNAME IN criterion with one placeholder, and a builder
		// without monitors adds none.
		assertEquals(List.of(" PD.POLICYNAME IN (?)"), builder.reportsArchiver.createQueryMetaData(-1L).getAdditionalCriteria("Performance"));

		AdvancedReportBuilder inventoryOnly = builder(7005);
		assertEquals(List.of(), new ReportsArchiver(inventoryOnly).createQueryMetaData(-1L).getAdditionalCriteria("Performance"));
	}

	@Test
	void aWidgetsDeviceSetIsCheckedAgainstItsInventoryFilters() throws Exception {
		AdvancedReportBuilder builder = builder(7006);
		builder.params.widgetDataSourceName = new CapacityPlanningWidget();
		builder.criteria = "{\"filters\":{\"1\":[{\"columnName\":\"TYPE\",\"operator\":\"equals\",\"value\":[\"RepServer\"]}]}}";
		ReportsArchiver archiver = new ReportsArchiver(builder);
		assertEquals(Set.of(deviceId), archiver.getMoIDList());
		// Returns true while the matched set is unchanged; after rep-dev2 is added it returns
		// false, and the cached list grows to 2.
		assertTrue(archiver.checkAndUpdateMOIDCache());
		sql("INSERT INTO ManagedObject (NAME, TYPE, CLASSNAME, PROPERTIES) VALUES ('rep-dev2', 'RepServer', 'OpManagerObject', '{}')");
		assertFalse(archiver.checkAndUpdateMOIDCache());
		assertEquals(2, archiver.getMoIDList().size());
		// rep-dev2 is removed so other tests see one device, and setup also removes it in case
		// this line never ran.
		sql("DELETE FROM ManagedObject WHERE NAME = 'rep-dev2'");
	}

	@Test
	void aWidgetRegistersTheGroupsViewsAndCategoriesItShows() throws Exception {
		ReportParams params = params(7007, "2025-03-03T00:00", "2025-03-04T00:00");
		params.widgetDataSourceName = new CapacityPlanningWidget();
		params.category = "RepCategory";
		params.bview = "RepView";
		params.logicalGroupId = 55;
		// updateWidgetCache registers the widget id under its business view, logical group and
		// category; removeCategoryWidgetIds returns the ids it takes out.
		new ReportsArchiver(params).updateWidgetCache();
		ReportsDataStore store = ReportsDataStore.getInstance();
		assertTrue(store.getBViewVsWidgetIDs().get("RepView").contains(7007L));
		assertTrue(store.getGroupIDVsWidgetIDs().get(55L).contains(7007L));
		assertEquals(List.of(7007L), store.removeCategoryWidgetIds("RepCategory"));

		sql("INSERT INTO ManagedObject (NAME, TYPE, CLASSNAME, PROPERTIES) VALUES ('RepGroup', 'LogicalGroup', 'LogicalGroup', '{}') ON CONFLICT (NAME) DO NOTHING",
				"INSERT INTO LogicalGroup (NAME, GROUPTYPE) VALUES ('RepGroup', 'device') ON CONFLICT (NAME) DO NOTHING");
		AdvancedReportBuilder builder = builder(7008);
		builder.params.widgetDataSourceName = new CapacityPlanningWidget();
		// startswith repg matches RepGroup, so the match ignores case; after createQueryMetaData,
		// updateWidgetCache registers the matched group's MoID.
		builder.criteria = "{\"filters\":{\"3\":[{\"columnName\":\"GROUPNAME\",\"operator\":\"startswith\",\"value\":[\"repg\"]}]}}";
		ReportsArchiver archiver = new ReportsArchiver(builder);
		archiver.createQueryMetaData(-1L);
		archiver.updateWidgetCache();
		assertTrue(store.getGroupIDVsWidgetIDs().get((long) value("SELECT MOID FROM ManagedObject WHERE NAME = 'RepGroup'")).contains(7008L));
	}

	@Test
	void queryMetaDataFollowsTheReportsDataSource() throws Exception {
		ReportParams params = params(7009, "2025-03-03T00:00", "2025-03-04T00:00");
		params.dataSource = new DiskSpaceReports();
		QueryMetaData metaData = new ReportsArchiver(params).createQueryMetaData(-1L);
		assertTrue(metaData.isFetchStatsData());
		assertEquals(List.of("1"), metaData.getAdditionalCriteria("Performance"));

		params.dataSource = new MonitorsReport();
		assertTrue(new ReportsArchiver(params).createQueryMetaData(-1L).isFetchStatsData());
		params.dataSource = null;
		params.widgetDataSourceName = new CapacityPlanningWidget();
		assertEquals("CapacityPlanningWidget", new ReportsArchiver(params).createQueryMetaData(-1L).getDatasourceName());

		params.widgetDataSourceName = null;
		params.dataSource = new OverviewReports();
		params.parameterMap.put("deviceGraphsList", List.of("Availability"));
		// An availability graph list and a group id switch the overview to availability data,
		// joined on SNMPInterface.
		params.availabilityGroupId = 25;
		metaData = new ReportsArchiver(params).createQueryMetaData(-1L);
		assertTrue(metaData.isFetchAvailData() && !metaData.isFetchStatsData());
		assertEquals(List.of(" INNER JOIN SNMPInterface tab ON tab.NAME=MANAGEDOBJECT.NAME"), metaData.getAdditionalJoins("Availability"));

		// Stores a widget parameter MOID of 42 and a criterion whose doubled quotes are SQL
		// escaping, so it reads back as 'Disk'.
		sql("INSERT INTO WidgetParams VALUES (7011, 'MOID', '42') ON CONFLICT (WIDGETID, PARAMNAME) DO NOTHING",
				"INSERT INTO ReportAdditionalCriteria VALUES (7011, 'PD.GROUPNAME = ''Disk''') ON CONFLICT (REPORTID) DO NOTHING");
		params.reportID = 7011;
		params.dataSource = null;
		params.widgetDataSourceName = new ResponseTimeReports();
		// The quote in the instance value is doubled to 'it''s', and the stored MOID is appended
		// with AND.
		params.parameterMap.put("instance", "it's");
		metaData = new ReportsArchiver(params).createQueryMetaData(-1L);
		assertEquals(List.of(" INSTANCE = 'it''s' AND MANAGEDOBJECT.MOID=42"), metaData.getAdditionalCriteria("RESPONSETIME"));
		assertTrue(metaData.isMOJoinNeeded() && metaData.isFetchRespAndPktLoss());
		assertEquals(List.of("PD.GROUPNAME = 'Disk'"), metaData.getAdditionalCriteria("Performance"));
	}

	@Test
	void timeFiltersApplyBusinessHoursExcludedDaysAndTheTimeWindow() throws Exception {
		ReportParams params = params(7010, "2025-03-03T00:00", "2025-03-05T23:30");
		// With Monday and Tuesday 9 to 18, only the 10:00 samples of the first two days count, 10
		// + 20 = 30, while passing false skips the extra filters and gives all 420.
		params.businessRuleID = businessRule("{monday:'9-18',tuesday:'9-18'}");
		params.parameterMap.put("isBusinessHour", "true");
		ReportsArchiver archiver = new ReportsArchiver(params);
		List<String> stats = archiver.getTables("STATSDATA").get("STATSDATA");
		assertTrue(archiver.additionalTimeFiltersAvailable());
		assertEquals(30.0, sum(stats, archiver.getTimeBlock("STATSDATA", null, null)));
		assertEquals(420.0, sum(stats, archiver.getTimeBlock("STATSDATA", null, null, false)));
		assertTrue(archiver.getTimeBlock("STATSDATA", null, null, true, null, true).contains("TTIME IS NULL"));

		// Excluded days are read from the params on each call, so adding Tuesday now leaves only
		// 10.
		archiver.getReportParams().parameterMap.put("excludedDays", "tuesday");
		assertEquals(10.0, sum(stats, archiver.getTimeBlock("STATSDATA", null, null)));

		params = params(7010, "2025-03-03T19:00", "2025-03-05T21:00");
		// timeWindow applies 19:00 to 21:00 on each day, so only the 20:00 samples count, 110 +
		// 120 + 130 = 360; the plain range would also take 20, 120 and 30 and give 410.
		params.time.timeWindow = true;
		archiver = new ReportsArchiver(params);
		assertEquals(360.0, sum(archiver.getTables("STATSDATA").get("STATSDATA"), archiver.getTimeBlock("STATSDATA", null, null)));
	}
}
