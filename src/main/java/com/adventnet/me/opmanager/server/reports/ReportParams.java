/*
 * Carries one report run's settings from the data source to the archivers and on to probes. clone
 * gives a copy whose time range and parameter-map entries can be changed without touching the
 * original, while every other map and object stays shared between the two. Transient fields arrive
 * as null after serialization, so code on the receiving side must not rely on them.
 */
package com.adventnet.me.opmanager.server.reports;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The settings of one report run, built by the report's data source: which report, its time range,
 * the data it reads and the filters the user chose. The archiver works on a clone, so its changes
 * stay out of the caller's copy. Sent to a probe with a lite-mode central's request, without the
 * HTTP request and the data-source objects, which only the server that built the params reads.
 */
public class ReportParams implements Cloneable, Serializable {

	/** The report's time range in epoch ms; timeWindow applies the range's time of day to every day. */
	public static class ReportTime implements Cloneable, Serializable {
		public long startTime;
		public long endTime;
		public boolean timeWindow;

		@Override
		public ReportTime clone() {
			try {
				return (ReportTime) super.clone();
			} catch (CloneNotSupportedException e) {
				// Not expected to happen, since the class implements Cloneable.
				throw new IllegalStateException(e);
			}
		}
	}

	public long reportID;
	public String name;
	public ReportTime time = new ReportTime();
	/** The report's data-source object; its class decides what data the report reads. */
	public transient Object dataSource;
	/** The widget's data-source object; null unless the report is a widget. */
	public transient Object widgetDataSourceName;
	public String datasourceName;
	public String archiverReportType;
	public boolean isTimeStampReport;
	public boolean isDaily;
	public Map parameterMap;
	public transient HttpServletRequest request;
	public boolean addTimeWindowOrBHRule = true;
	public String category;
	public String bview;
	public long logicalGroupId;
	/** -1 for none; otherwise the availability group whose join the availability data needs. */
	public int availabilityGroupId = -1;
	public String businessRuleID;
	public Map<String, String> businessHourRuleConfig;
	public Map addnlParams;
	public Map onDemandReportAddnlParams;
	public String webSocketId;
	public long reportRequestId = -1;

	@Override
	public Object clone() {
		try {
			// super.clone copies every field as it is, so the maps and the request stay shared
			// unless they are replaced below.
			ReportParams copy = (ReportParams) super.clone();
			// A fresh ReportTime lets copyRows set start and end on the copy without moving the
			// caller's range.
			copy.time = time.clone();
			if (parameterMap != null) {
				// Only the map is new; its values stay shared. A null map stays null.
				copy.parameterMap = new HashMap(parameterMap);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
