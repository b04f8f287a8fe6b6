/*
 * Reads the response-time report's options from its ReportParams.
 */
package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the response-time reports.
 */
public class ResponseTimeReports {

	/** The monitored instance the report is limited to (report parameter instance), or null for all. */
	public String getInstance(ReportParams params) {
		// A missing parameter map and a missing key both give null, which means all instances.
		return params.parameterMap == null ? null : (String) params.parameterMap.get("instance");
	}
}
