/*
 * Chooses the interface tables for a range and returns them as a map from table kind to table
 * names; getTableList then splits that map into rate and traffic-total lists. The hourly or daily
 * choice comes from DynamicTableHandler.isHourlyRange, and raw tables are used only when no
 * archived traffic tables exist.
 */
package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The interface data tables of a time range. Traffic totals are in IfHCHourly_&lt;date&gt; or
 * IfHCDaily_&lt;month&gt;, rates in IfHCHourlyRate_&lt;date&gt; or IfHCDailyRate_&lt;month&gt;
 * (made like table IfHCData); not yet archived data is in IfHCRaw_&lt;date&gt;.
 */
public class IntfDataTableHandler {

	private static final IntfDataTableHandler INSTANCE = new IntfDataTableHandler();

	public static IntfDataTableHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Table kind to tables: the hourly or daily kind and its Rate kind, or only IfHCRaw when the range
	 * has raw tables alone; empty when there are none. forReports is always true.
	 */
	public Map selectLastingTableForReports(long startTime, long endTime, boolean timeWindow, boolean forReports) {
		// A LinkedHashMap keeps the traffic kind ahead of its Rate kind for callers that iterate
		// the keys.
		Map<String, List<String>> tables = new LinkedHashMap<>();
		String kind = DynamicTableHandler.isHourlyRange(startTime, endTime, timeWindow) ? "IfHCHourly" : "IfHCDaily";
		List<String> sumTables = DynamicTableHandler.getInstance().getTables(kind, startTime, endTime);
		if (!sumTables.isEmpty()) {
			tables.put(kind, sumTables);
			// The Rate list is added even when it is empty, as long as traffic tables were found.
			tables.put(kind + "Rate", DynamicTableHandler.getInstance().getTables(kind + "Rate", startTime, endTime));
		} else {
			// IfHCRaw does not contain DAILY, so it is always looked up one table a day, even for
			// a long range.
			List<String> rawTables = DynamicTableHandler.getInstance().getTables("IfHCRaw", startTime, endTime);
			if (!rawTables.isEmpty()) {
				tables.put("IfHCRaw", rawTables);
			}
		}
		return tables;
	}

	/** The rate tables (rate true) or the traffic-total tables of the map. */
	public List getTableList(Map tables, boolean rate) {
		List<String> list = new ArrayList<>();
		for (Object kind : tables.keySet()) {
			// Kinds ending in Rate go to the rate list, and all others, IfHCRaw included, go to
			// the totals: with IfHCHourly [a] and IfHCHourlyRate [b], rate true gives [b].
			if (kind.toString().endsWith("Rate") == rate) {
				list.addAll((List<String>) tables.get(kind));
			}
		}
		return list;
	}
}
