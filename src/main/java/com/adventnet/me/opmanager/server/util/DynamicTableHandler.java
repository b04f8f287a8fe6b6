/*
 * Maps an IP SLA data kind and a report range to the table that holds it. It asks the
 * dynamictables DynamicTableHandler whether the range is hourly, and each getter only fixes the
 * kind prefix. The one shared instance keeps no state.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.Timestamp;

/**
 * The IP SLA (VoIP and WAN round-trip) data tables: one table per kind and granularity,
 * &lt;kind&gt;Hourly or &lt;kind&gt;Daily, picked for a range as the statistics tables are.
 */
public class DynamicTableHandler {

	private static final DynamicTableHandler INSTANCE = new DynamicTableHandler();

	public static DynamicTableHandler getInstance() {
		return INSTANCE;
	}

	private String getTable(String kind, Timestamp startTime, Timestamp endTime) {
		// Only the hourly-or-not answer is used, so RoundTripTime becomes RoundTripTimeHourly or
		// RoundTripTimeDaily. A null timestamp throws NullPointerException.
		boolean hourly = com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler.isHourlyRange(startTime.getTime(), endTime.getTime(), false);
		return kind + (hourly ? "Hourly" : "Daily");
	}

	public String getVoipJitterSDTable(Timestamp startTime, Timestamp endTime) {
		return getTable("VOIPJitterSD", startTime, endTime);
	}

	public String getVoipJitterDSTable(Timestamp startTime, Timestamp endTime) {
		return getTable("VOIPJitterDS", startTime, endTime);
	}

	public String getVoipJitterTable(Timestamp startTime, Timestamp endTime) {
		return getTable("VOIPJitter", startTime, endTime);
	}

	/**
	 * The kind here is VOIPJitterErrors. Stripping the suffix from any of these names gives a kind
	 * whose ForReports table appears in TempArchiveQueryService.TEMP_TABLES.
	 */
	public String getVoipErrorsTable(Timestamp startTime, Timestamp endTime) {
		return getTable("VOIPJitterErrors", startTime, endTime);
	}

	public String getTotalStatsTable(Timestamp startTime, Timestamp endTime) {
		return getTable("TotalStatistics", startTime, endTime);
	}

	public String getRttTable(Timestamp startTime, Timestamp endTime) {
		return getTable("RoundTripTime", startTime, endTime);
	}

	public String getErrorsTable(Timestamp startTime, Timestamp endTime) {
		return getTable("Errors", startTime, endTime);
	}
}
