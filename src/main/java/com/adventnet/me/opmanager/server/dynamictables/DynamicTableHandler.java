/*
 * Chooses between hourly and daily archives for a range, builds the candidate table names day by
 * day or month by month in the server's time zone, and keeps only those the database has.
 * isHourlyRange makes the choice, getTables builds the names, and existingTables checks them all
 * in one query that keeps their order. The interface, process and availability code call these
 * methods with their own table types.
 */
package com.adventnet.me.opmanager.server.dynamictables;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the dated archive tables that hold a time range. A table type names a family of tables:
 * one a day for hourly and raw data, &lt;type&gt;_&lt;month&gt;_&lt;day&gt;_&lt;year&gt; (for
 * example STATSDATA_HOURLY_6_14_2026), and one a month for daily data,
 * &lt;type&gt;_&lt;month&gt;_&lt;year&gt; (STATSDATA_DAILY_6_2026). Only tables that exist are
 * returned, oldest first. Ranges of up to 30 days, and ranges with a time window, read hourly
 * tables; longer ones read daily tables.
 */
public class DynamicTableHandler {

	/**
	 * Thirty days in milliseconds, 2,592,000,000; a range of exactly this length still reads
	 * hourly tables.
	 */
	public static final long HOURLY_RANGE_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private static final DynamicTableHandler INSTANCE = new DynamicTableHandler();

	public static DynamicTableHandler getInstance() {
		return INSTANCE;
	}

	/** True when the range is read from hourly tables, false for daily tables. */
	public static boolean isHourlyRange(long startTime, long endTime, boolean timeWindow) {
		// A 31-day range gives false unless timeWindow is set.
		return timeWindow || endTime - startTime <= HOURLY_RANGE_MILLIS;
	}

	/** The existing tables of the type (e.g. STATSDATA_HOURLY, STATSDATA_DAILY) that cover the range. */
	public List<String> getTables(String tableType, long startTime, long endTime) {
		// Any type whose upper-case name contains DAILY, such as IfHCDailyRate, gets one table a
		// month; every other type gets one table a day.
		boolean monthly = tableType.toUpperCase().contains("DAILY");
		LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault());
		LocalDate last = LocalDate.ofInstant(Instant.ofEpochMilli(endTime), ZoneId.systemDefault());
		if (monthly) {
			// Moving to the first of the month keeps the end month. Take a range from the 20th of
			// one month to the 3rd of the month after next: stepping from the 20th would stop
			// after the second month, while stepping from the 1st reaches all three.
			day = day.withDayOfMonth(1);
		}
		List<String> names = new ArrayList<>();
		// The end day is inclusive, so a range within one day yields one name.
		while (!day.isAfter(last)) {
			// Month and day are written without zero padding, so month 6, day 4 gives _6_4_ before
			// the year.
			names.add(tableType + "_" + day.getMonthValue() + (monthly ? "" : "_" + day.getDayOfMonth()) + "_" + day.getYear());
			day = monthly ? day.plusMonths(1) : day.plusDays(1);
		}
		return existingTables(names);
	}

	/** The statistics tables of the range, hourly or daily as the range needs; forReports is always true. */
	public List<String> getTables(long startTime, long endTime, boolean timeWindow, boolean forReports) {
		return getTables(isHourlyRange(startTime, endTime, timeWindow) ? "STATSDATA_HOURLY" : "STATSDATA_DAILY", startTime, endTime);
	}

	/** The names that are tables of the database, in the order given. */
	public static List<String> existingTables(List<String> names) {
		List<String> tables = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		// Statements on the pooled connection are serialized for the duration of the lookup.
		synchronized (connection) {
			// unnest WITH ORDINALITY numbers the names so the result keeps the given oldest-first
			// order; to_regclass is null for a name that has no relation.
			try (PreparedStatement ps = connection.prepareStatement(
					"SELECT name FROM unnest(?) WITH ORDINALITY AS t(name, pos) WHERE to_regclass(name) IS NOT NULL ORDER BY pos")) {
				// All the names travel as one bound varchar array, so one round trip checks every
				// candidate; an empty list yields no tables.
				ps.setArray(1, connection.createArrayOf("varchar", names.toArray()));
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						tables.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				// Wrapped unchecked, so callers such as getTables need no SQLException handling.
				throw new IllegalStateException("Cannot look up the tables " + names, e);
			}
		}
		return tables;
	}
}
