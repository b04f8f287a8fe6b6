/*
 * Chooses a periodic report's sampling interval from its range and time window, using
 * DynamicTableHandler's hourly-range test.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

/**
 * Data source of the periodic (time-series) reports on performance monitors.
 */
public class PeriodicReports {

	/** "HOURLY" when the report's range is read from hourly tables, else "DAILY". */
	public String getSamplingIntervalFromTime(ReportParams params) {
		return DynamicTableHandler.isHourlyRange(params.time.startTime, params.time.endTime, params.time.timeWindow) ? "HOURLY" : "DAILY";
	}
}
