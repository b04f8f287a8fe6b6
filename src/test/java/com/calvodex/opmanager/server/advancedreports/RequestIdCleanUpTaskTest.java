/*
 * Drives RequestIdCleanUpTask against the singleton ReportsDataStore and the STATSDATAFORREPORTS
 * table. Each test creates request ids with ReportRequestGenerator and registers widgets with or
 * without the hourly-tables flag. It then either runs the task synchronously on a named thread or
 * calls its asynchronous clears and polls until they take effect. The two runs of the first test
 * differ only in the thread name, and their results differ. Widget ids in the 9100s and 9200s keep
 * the tests from touching each other's entries in the shared store.
 */
package com.calvodex.opmanager.server.advancedreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.reports.ReportRequestGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RequestIdCleanUpTaskTest {

	/**
	 * The same instance the task works on, so entries made here are the ones it cleans, and they
	 * persist across tests.
	 */
	private static final ReportsDataStore STORE = ReportsDataStore.getInstance();

	@BeforeAll
	static void start() throws Exception {
		TestServer.port();
	}

	/**
	 * hourlyTables true marks the widget for the hourly pass; false leaves its cache to the daily
	 * pass, as the first test shows.
	 */
	private static long widget(long widgetId, boolean hourlyTables) {
		long requestId = new ReportRequestGenerator(widgetId).createReportRequest();
		STORE.addWidgetRequest(widgetId, requestId, hourlyTables);
		return requestId;
	}

	private static long statsRows(long requestId) throws Exception {
		// Counts the rows still stored for one request; 0 after a run means the task deleted them.
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("SELECT COUNT(*) FROM STATSDATAFORREPORTS WHERE REQUESTID = ?")) {
			ps.setLong(1, requestId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/**
	 * join makes the run synchronous, so the assertions that follow see all of the task's work.
	 */
	private static void runOn(String threadName) throws InterruptedException {
		Thread thread = new Thread(RequestIdCleanUpTask.getInstance(), threadName);
		thread.start();
		thread.join();
	}

	@Test
	void hourlyRunDropsRequestsOlderThanTwoHoursAndHourlyWidgetCaches() throws Exception {
		long oldRequest = new ReportRequestGenerator(9101).createReportRequest();
		long newRequest = new ReportRequestGenerator(9102).createReportRequest();
		// Backdates only the old request, by 3*60*60*1000 ms = three hours, past the two-hour
		// cutoff; the new request keeps its real creation time.
		STORE.getRequestIdVsCreatedTime().put(oldRequest, System.currentTimeMillis() - 3 * 60 * 60 * 1000);
		for (long requestId : new long[]{oldRequest, newRequest}) {
			// One row per request, so deletion can be checked for each id separately.
			try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("INSERT INTO STATSDATAFORREPORTS (REQUESTID, POLLID, TOTALVALUE, TOTALCOUNT) VALUES (?, 1, 10, 2)")) {
				ps.setLong(1, requestId);
				ps.executeUpdate();
			}
		}
		widget(9103, true);
		widget(9104, false);

		runOn("RequestIdHourlyCleanUpTask-test");

		assertFalse(STORE.getAllReportRequestIds().containsKey(9101L));
		assertFalse(STORE.getRequestIdVsCreatedTime().containsKey(oldRequest));
		assertEquals(0, statsRows(oldRequest));
		// The recent request must keep both its widget mapping and its stored row.
		assertEquals(newRequest, STORE.getAllReportRequestIds().get(9102L));
		assertEquals(1, statsRows(newRequest));
		assertNull(STORE.getWidgetIdVsRequestId(9103L));
		assertNotNull(STORE.getWidgetIdVsRequestId(9104L));

		// This second run, under a daily name, must drop the non-hourly widget that the hourly run
		// kept.
		runOn("RequestIdDailyCleanUpTask-test");
		assertNull(STORE.getWidgetIdVsRequestId(9104L));
		assertFalse(STORE.getDailyTableWidgetIds().contains(9104L));
	}

	@Test
	void asynchronousClearsDropTheWidgetCaches() throws Exception {
		widget(9201, true);
		widget(9202, false);
		STORE.addCategoryNameVsWidgetID("Servers " + 9201, 9201);
		RequestIdCleanUpTask.getInstance().clearCategoryWidgetsCache("Servers " + 9201, "Hosts");
		RequestIdCleanUpTask.getInstance().clearOnDemandWidgetCacheAsync();
		// The clears finish on another thread, so the loop waits up to 5000 ms, checking every 20
		// ms, before asserting.
		long deadline = System.currentTimeMillis() + 5000;
		while ((STORE.getWidgetIdVsRequestId(9201L) != null || STORE.getWidgetIdVsRequestId(9202L) != null) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertNull(STORE.getWidgetIdVsRequestId(9201L));
		assertNull(STORE.getWidgetIdVsRequestId(9202L));
		// An empty result shows that the category's widget ids were already dropped by
		// clearCategoryWidgetsCache.
		assertTrue(STORE.removeCategoryWidgetIds("Servers " + 9201).isEmpty());
	}
}
