/*
 * Immutable holder of the capacity-planning type and its range in epoch milliseconds, serializable
 * so it can travel inside QueryMetaData.
 */
package com.adventnet.me.opmanager.server.reports;

import java.io.Serializable;

/**
 * What a capacity-planning report asks of its data: the report type and the range it covers.
 */
public class CapacityPlanningRuleData implements Serializable {

	public final String cpReportType;
	public final long startTime;
	public final long endTime;

	public CapacityPlanningRuleData(String cpReportType, long startTime, long endTime) {
		this.cpReportType = cpReportType;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
