/*
 * Shared report helpers: they name and create the per-day raw tables, list the archive tables of a
 * range, read widget and report settings, load business rules into two static caches and build the
 * SQL time condition of a report. getRawTableName and getDeviceRawTables use the same M_d_yyyy
 * date form, so a name made by one parses in the other. getTimeFilterBlock reads the businessHour
 * cache only when the params carry no rule config of their own, so loadBusinessRules must have
 * filled it first. Callers reach the instance methods through the single INSTANCE and the rest
 * statically.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Report helpers and the business-rule caches. Raw performance data is kept in one table a day,
 * STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt; (for example STATSDATA12_14_2026), made like the
 * STATSDATA table of the schema: POLLID (the PolledData row), TTIME (epoch ms), VAL and INSTANCE.
 * Widget settings (the device of a widget, its service type or process) are rows of WidgetParams.
 */
public class ReportUtil {

	private static final ReportUtil INSTANCE = new ReportUtil();
	/**
	 * Parses the date part of raw table names in getDeviceRawTables. Its pattern is the one
	 * getRawTableName formats with, with month and day unpadded, so names with single-digit months
	 * and days still parse.
	 */
	private static final DateTimeFormatter RAW_TABLE_DATE = DateTimeFormatter.ofPattern("M_d_yyyy");

	/** Business-rule id to rule name. */
	public static Map<String, String> businessRule = new ConcurrentHashMap<>();

	/** Business-rule id to {lower-case day name: "startHour-endHour"}. */
	public static Map<String, Map<String, String>> businessHour = new ConcurrentHashMap<>();

	public static ReportUtil getInstance() {
		return INSTANCE;
	}

	/** The time as the reports show it, e.g. 2026-12-14 09:05:00. */
	public String formatDefaultTime(long time) {
		// Each call builds a new SimpleDateFormat, because one instance must not be shared by
		// concurrent threads. The JVM's default time zone decides the wall-clock time shown.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** The raw table that holds the data polled at the given time. */
	public String getRawTableName(long time) {
		// Month and day are not zero-padded, and the day is taken in the default time zone, so
		// data polled just after local midnight goes to the next day's table.
		return "STATSDATA" + new SimpleDateFormat("M_d_yyyy").format(new Date(time));
	}

	public String getTodayRawTableName() {
		return getRawTableName(System.currentTimeMillis());
	}

	/** Today's raw table of the probe's data; every probe's data of a day is kept in the day's table of this server. */
	public String getTodayRawTableName(long probeId) {
		return getTodayRawTableName();
	}

	/** The raw tables that hold data of the device's monitors, newest first. */
	public List<String> getDeviceRawTables(String moName, long probeId) throws SQLException {
		List<String> tables = new ArrayList<>();
		// Lists every table of the current schema named statsdata followed by month_day_year
		// digits. The lower-case pattern works because PostgreSQL folds the unquoted names that
		// createRawTable uses to lower case, and ~ is its regular-expression match.
		List<Map<String, Object>> rawTables = DBQueryUtil.query("SELECT table_name FROM information_schema.tables WHERE table_schema = current_schema() AND table_name ~ '^statsdata[0-9]+_[0-9]+_[0-9]{4}$'");
		// substring(9) drops the nine letters of statsdata, leaving month_day_year to parse as a
		// LocalDate. Sorting on that date instead of the name keeps true calendar order, newest
		// first; the unpadded names would not sort that way as text.
		rawTables.sort(Comparator.comparing((Map<String, Object> row) -> LocalDate.parse(((String) row.get("table_name")).substring(9), RAW_TABLE_DATE)).reversed());
		for (Map<String, Object> table : rawTables) {
			String name = (String) table.get("table_name");
			// Runs one probe query per table: LIMIT 1 stops at the first row whose PolledData
			// AGENT is moName, and a non-null first value means the table holds that device's
			// data. Tables without such rows are skipped, so an unknown device gives an empty
			// list.
			if (DBQueryUtil.getFirstValue("SELECT 1 FROM " + name + " s INNER JOIN PolledData pd ON pd.ID = s.POLLID WHERE pd.AGENT = ? LIMIT 1", moName) != null) {
				tables.add(name);
			}
		}
		return tables;
	}

	/** Creates the raw table when it does not exist yet. */
	public void createRawTable(String tableName) throws SQLException {
		// The DDL runs on a pooled connection, inside a block synchronized on that connection, so
		// other threads that also lock it wait while the statement runs.
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (Statement statement = connection.createStatement()) {
				// IF NOT EXISTS turns a repeated call into a no-op. LIKE STATSDATA INCLUDING ALL
				// copies the columns of STATSDATA along with their defaults, constraints and
				// indexes.
				statement.execute("CREATE TABLE IF NOT EXISTS " + tableName + " (LIKE STATSDATA INCLUDING ALL)");
			}
		}
	}

	/** Fills the business-rule caches from the tables BusinessRule and BusinessRuleConfig. */
	public void loadBusinessRules() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("BusinessRule"));
		// A left join, so a rule with no BusinessRuleConfig rows still loads, with an empty day
		// map.
		query.addJoin(new Join("BusinessRule", "BusinessRuleConfig", new String[]{"RULEID"}, new String[]{"RULEID"}, Join.LEFT_JOIN));
		DataObject rules = DataAccess.get(query);
		Iterator ruleRows = rules.getRows("BusinessRule");
		while (ruleRows.hasNext()) {
			Row rule = (Row) ruleRows.next();
			String ruleId = String.valueOf(rule.get("RULEID"));
			Map<String, String> days = new HashMap<>();
			Iterator dayRows = rules.getRows("BusinessRuleConfig", rule);
			while (dayRows.hasNext()) {
				Row day = (Row) dayRows.next();
				// Keys are BUSINESSDAY as stored; a second row for the same day replaces the
				// first.
				days.put((String) day.get("BUSINESSDAY"), (String) day.get("BUSINESSTIME"));
			}
			// Both caches are keyed by the rule id as text, so id 3 becomes "3", which is the form
			// getTimeFilterBlock looks up by businessRuleID. An id's existing entries are
			// replaced.
			businessRule.put(ruleId, (String) rule.get("RULENAME"));
			businessHour.put(ruleId, days);
		}
	}

	/** The existing tables of each table type (e.g. STATSDATA_HOURLY) that cover the range. */
	public List<String> getArchiveTableList(List<String> tableTypes, long startTime, long endTime) {
		List<String> tables = new ArrayList<>();
		for (String tableType : tableTypes) {
			// Tables follow the order of tableTypes, then the order the handler returns them in;
			// an empty tableTypes gives an empty list.
			tables.addAll(DynamicTableHandler.getInstance().getTables(tableType, startTime, endTime));
		}
		return tables;
	}

	/** The availability tables of the report's range. */
	public static TimeObject getTimeObject(ReportParams params) {
		return AvailRepGenerator.getInstance().constructTimeQuery(params);
	}

	/** The report's extra criteria (ReportAdditionalCriteria.CRITERIABLOCK), or null. */
	public static String getAdditionalCriteria(ReportParams params) throws DataAccessException {
		return getAdditionalCriteria(params.reportID);
	}

	public static String getAdditionalCriteria(long reportId) throws DataAccessException {
		// Reads the report's first matching row; when the report has no row, the result is null
		// rather than an exception.
		Row row = DataAccess.get("ReportAdditionalCriteria", new Criteria(new Column("ReportAdditionalCriteria", "REPORTID"), reportId, Criteria.EQUAL)).getRow("ReportAdditionalCriteria");
		return row == null ? null : (String) row.get("CRITERIABLOCK");
	}

	private String getWidgetParam(long widgetId, String name) {
		// Both WIDGETID and PARAMNAME must match, so each widget setting is one row keyed by its
		// name.
		Criteria criteria = new Criteria(new Column("WidgetParams", "WIDGETID"), widgetId, Criteria.EQUAL).and(new Criteria(new Column("WidgetParams", "PARAMNAME"), name, Criteria.EQUAL));
		try {
			Row row = DataAccess.get("WidgetParams", criteria).getRow("WidgetParams");
			return row == null ? null : (String) row.get("PARAMVALUE");
		} catch (DataAccessException e) {
			// Wrapped in the unchecked IllegalStateException, keeping the cause, so the public
			// getters below need no throws clause.
			throw new IllegalStateException("Cannot read the widget's " + name, e);
		}
	}

	/** The MOID of the device the widget is set to, or -1. */
	public Long getWidgetMOIDForReportID(long widgetId) {
		String moid = getWidgetParam(widgetId, "MOID");
		// Returns -1 when the widget has no MOID row; a stored value that is not a number makes
		// Long.valueOf throw NumberFormatException.
		return moid == null ? -1L : Long.valueOf(moid);
	}

	public String getServiceTypeForWidgetID(long widgetId) {
		return getWidgetParam(widgetId, "SERVICETYPE");
	}

	public String getProcessTypeForWidgetID(long widgetId) {
		return getWidgetParam(widgetId, "PROCESSNAME");
	}

	/**
	 * The WHERE condition limiting a report's rows to its range on the column (epoch ms when isMillis,
	 * else a timestamp; with isAvail the end is exclusive), OR column IS NULL when isNullNeeded. With
	 * addAdditionalTimeFilters it also applies the chosen business-hour rule (parameter isBusinessHour
	 * "true", when the report allows it), the excluded days (parameter excludedDays, day names
	 * separated by commas) and the time window (the range's start and end time of day, every day).
	 */
	public static String getTimeFilterBlock(ReportParams params, String column, boolean isAvail, boolean isMillis, boolean isNullNeeded, boolean addAdditionalTimeFilters) {
		// Millisecond ranges go in as plain numbers. Otherwise java.sql.Timestamp prints each
		// bound in the default time zone as yyyy-mm-dd hh:mm:ss.fffffffff inside a TIMESTAMP
		// literal.
		String start = isMillis ? String.valueOf(params.time.startTime) : "TIMESTAMP '" + new Timestamp(params.time.startTime) + "'";
		String end = isMillis ? String.valueOf(params.time.endTime) : "TIMESTAMP '" + new Timestamp(params.time.endTime) + "'";
		// For example, column TTIME with range 1000 to 5000, isMillis, not isAvail and
		// isNullNeeded gives (TTIME >= 1000 AND TTIME <= 5000 OR TTIME IS NULL). AND binds tighter
		// than OR, so NULL rows pass, and the outer parentheses make the filters appended below
		// apply to the whole.
		StringBuilder block = new StringBuilder("(").append(column).append(" >= ").append(start).append(" AND ").append(column).append(isAvail ? " < " : " <= ").append(end);
		block.append(isNullNeeded ? " OR " + column + " IS NULL)" : ")");
		// A null parameter map is read as empty, so every lookup below gives null.
		Map parameterMap = params.parameterMap == null ? Collections.emptyMap() : params.parameterMap;
		if (!addAdditionalTimeFilters) {
			// Without additional filters only the range is returned, even when business hours or
			// excluded days are set.
			return block.toString();
		}
		// to_timestamp(ms/1000) turns epoch-millisecond columns into timestamps, so the
		// day-of-week and time-of-day tests below work on both column kinds.
		String localTime = isMillis ? "to_timestamp(" + column + "/1000)" : column;
		if (params.addTimeWindowOrBHRule && "true".equals(parameterMap.get("isBusinessHour"))) {
			// A rule config carried by the params wins; otherwise the cache filled by
			// loadBusinessRules is read by businessRuleID.
			Map<String, String> rule = params.businessHourRuleConfig != null ? params.businessHourRuleConfig : businessHour.get(params.businessRuleID);
			if (isMillis) {
				// The millisecond overload's text is appended exactly as returned, with no AND
				// added here.
				block.append(BusinessHoursInReport.getBusinessConditionQuery(rule, column, true, isNullNeeded));
			} else {
				String condition = BusinessHoursInReport.getBusinessConditionQuery(rule, column, String.valueOf(isAvail), String.valueOf(isNullNeeded));
				// The timestamp overload takes its flags as strings. An empty result adds nothing;
				// otherwise the result is joined with AND.
				block.append(condition.isEmpty() ? "" : " AND " + condition);
			}
		}
		Object excludedDays = parameterMap.get("excludedDays");
		// A blank or whitespace-only excludedDays adds no filter.
		if (excludedDays != null && !excludedDays.toString().trim().isEmpty()) {
			BusinessHoursInReport.initializeDayMap();
			StringJoiner days = new StringJoiner(",");
			// Each name is trimmed and lower-cased before the dayMapPgsql lookup, so " Sunday" and
			// "sunday" map alike. The mapped values are joined with commas into the NOT IN list
			// that EXTRACT(DOW ...) is tested against.
			for (String day : excludedDays.toString().split(",")) {
				days.add(BusinessHoursInReport.dayMapPgsql.get(day.trim().toLowerCase()));
			}
			block.append(" AND EXTRACT(DOW FROM ").append(localTime).append(") NOT IN (").append(days).append(")");
		}
		if (params.time.timeWindow) {
			// java.sql.Time prints the start and end as hh:mm:ss in the default time zone. BETWEEN
			// is inclusive, so with a 09:00:00 to 18:00:00 window a row at 18:00:00 is kept on
			// every day of the range.
			block.append(" AND CAST(").append(localTime).append(" AS TIME) BETWEEN TIME '").append(new Time(params.time.startTime))
					.append("' AND TIME '").append(new Time(params.time.endTime)).append("'");
		}
		return block.toString();
	}
}
