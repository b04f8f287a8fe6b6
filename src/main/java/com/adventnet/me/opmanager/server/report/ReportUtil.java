package com.adventnet.me.opmanager.server.report;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report helpers and the business-rule caches. Raw performance data is kept in one table a day,
 * STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt; (for example STATSDATA12_14_2026), made like the
 * STATSDATA table of the schema: POLLID (the PolledData row), TTIME (epoch ms), VAL and INSTANCE.
 */
public class ReportUtil {

	private static final ReportUtil INSTANCE = new ReportUtil();

	/** Business-rule id to rule name. */
	public static Map<String, String> businessRule = new ConcurrentHashMap<>();

	/** Business-rule id to {lower-case day name: "startHour-endHour"}. */
	public static Map<String, Map<String, String>> businessHour = new ConcurrentHashMap<>();

	public static ReportUtil getInstance() {
		return INSTANCE;
	}

	/** The time as the reports show it, e.g. 2026-12-14 09:05:00. */
	public String formatDefaultTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The raw table that holds the data polled at the given time. */
	public String getRawTableName(long time) {
		return "STATSDATA" + new SimpleDateFormat("M_d_yyyy").format(new Date(time));
	}

	public String getTodayRawTableName() {
		return getRawTableName(System.currentTimeMillis());
	}

	/** Creates the raw table when it does not exist yet. */
	public void createRawTable(String tableName) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE IF NOT EXISTS " + tableName + " (LIKE STATSDATA INCLUDING ALL)");
			}
		}
	}
}
