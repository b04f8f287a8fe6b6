/*
 * Carries one run's inputs as public fields with no behaviour of its own. The list fields start
 * empty and untyped, so callers add and cast their elements themselves.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.me.opmanager.server.reports.ReportCreationRequest;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportsArchiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One advanced report run: the report params, the module (1 devices, 2 interfaces, ...), the
 * monitors chosen per kind, the value types (e.g. "95thPercentile"), the inventory criteria as JSON
 * ({"filters":{"&lt;componentId&gt;":[{"columnName":..,"operator":..,"value":[..]}]}}) and the view
 * listing the devices they match, and the archiver and request of the run.
 */
public class AdvancedReportBuilder {

	public ReportParams params;
	public String webSocketSessionId;
	/**
	 * The module is kept as text, e.g. "1", not as a number.
	 */
	public String moduleId;
	public List perfGroupList = new ArrayList();
	public List perfMonitorsList = new ArrayList();
	public List responseMonitorsList = new ArrayList();
	public List availMonitorsList = new ArrayList();
	public Collection<String> valueTypes = new ArrayList<>();
	public String percentileValue;
	/**
	 * Kept as the raw JSON text; it is not parsed here.
	 */
	public String criteria;
	public String inventoryCriteriaViewName;
	public ReportsArchiver reportsArchiver;
	public ReportCreationRequest reportRequest;
}
