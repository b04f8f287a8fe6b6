/*
 * Reads the capacity-planning report type from the params and packs it with the report's range
 * into rule data. setCPReportType must run before getRuleData.
 */
package com.adventnet.me.opmanager.server.reports;

/**
 * Data source of the capacity-planning reports; the report type (one of CapacityPlanningConstants'
 * keys) is the report parameter cpReportType.
 */
public class CapacityPlanningReports {

	String cpReportType;

	public void setCPReportType(ReportParams params) {
		// The type is null when the params have no parameter map or no cpReportType, and
		// getRuleData then carries a null type.
		cpReportType = params.parameterMap == null ? null : (String) params.parameterMap.get("cpReportType");
	}

	public String getCPReportType() {
		return cpReportType;
	}

	public CapacityPlanningRuleData getRuleData(ReportParams params) {
		return new CapacityPlanningRuleData(cpReportType, params.time.startTime, params.time.endTime);
	}
}
