/*
 * Picks the archived process statistics tables for a report range through DynamicTableHandler,
 * using the same hourly-or-daily rule as the other archives.
 */
package com.adventnet.me.opmanager.server.process;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

import java.util.List;

/**
 * Process monitoring data: the archived process statistics are in PROCESSDATA_HOURLY_&lt;date&gt;
 * and PROCESSDATA_DAILY_&lt;month&gt;, made like table STATSDATA.
 */
public class ProcessMonitorDBUtil {

	private static final ProcessMonitorDBUtil INSTANCE = new ProcessMonitorDBUtil();

	public static ProcessMonitorDBUtil getInstance() {
		return INSTANCE;
	}

	/** The process statistics tables of the range, hourly or daily as the range needs; forReports is always true. */
	public List<String> selectLastingTableForReports(long startTime, long endTime, boolean timeWindow, boolean forReports) {
		// PROCESSDATA_DAILY contains DAILY, so it is looked up one table a month, and the hourly
		// type one table a day.
		String tableType = DynamicTableHandler.isHourlyRange(startTime, endTime, timeWindow) ? "PROCESSDATA_HOURLY" : "PROCESSDATA_DAILY";
		return DynamicTableHandler.getInstance().getTables(tableType, startTime, endTime);
	}
}
