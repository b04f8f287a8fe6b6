/*
 * Holds in memory, server-wide, the request id each report or widget currently has and what
 * belongs to each request. A request is registered by addReportRequest or mapReportsArchiver,
 * looked up while its data is read, and dropped by removeArchiver, which clears it from every
 * request-keyed map. All maps and sets are concurrent, so report threads can register and remove
 * requests at the same time. Several getters hand out the live maps, while the widget-id lists are
 * copies.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.reports.ReportsArchiver;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory registry of report runs: each report's request id and when it was created, the
 * archiver of each request, the widgets whose cached data must be cleared when a new hourly or
 * daily table starts, the groups, business views and categories each widget depends on, and the
 * probes' own request ids for a central request.
 */
public class ReportsDataStore {

	private static final ReportsDataStore INSTANCE = new ReportsDataStore();

	/**
	 * Holds only the latest request per report; a newer request replaces the older one.
	 */
	private final Map<Long, Long> reportIdVsRequestId = new ConcurrentHashMap<>();
	private final Map<Long, Long> requestIdVsCreatedTime = new ConcurrentHashMap<>();
	private final Map<Long, Long> widgetIdVsRequestId = new ConcurrentHashMap<>();
	/**
	 * A widget is in at most one of these two sets, because addWidgetRequest moves it between
	 * them.
	 */
	private final Set<Long> hourlyTableWidgetIds = ConcurrentHashMap.newKeySet();
	private final Set<Long> dailyTableWidgetIds = ConcurrentHashMap.newKeySet();
	private final Map<String, Set<Long>> categoryVsWidgetIds = new ConcurrentHashMap<>();
	private final Map<Long, Set<Long>> groupIdVsWidgetIds = new ConcurrentHashMap<>();
	private final Map<String, Set<Long>> bviewVsWidgetIds = new ConcurrentHashMap<>();
	private final Map<Long, ReportsArchiver> requestIdVsArchiver = new ConcurrentHashMap<>();
	private final Map<Long, Map<String, Long>> requestIdVsProbeRequestIds = new ConcurrentHashMap<>();

	public static ReportsDataStore getInstance() {
		return INSTANCE;
	}

	/** Records a new request id of the report, created now. */
	public void addReportRequest(long reportId, long requestId) {
		// The created time is stored before the report points at the request, so anyone who finds
		// the request through the report also finds its time. A report's older request id stays in
		// requestIdVsCreatedTime until removeArchiver drops it.
		requestIdVsCreatedTime.put(requestId, System.currentTimeMillis());
		reportIdVsRequestId.put(reportId, requestId);
	}

	/** Report id to its latest request id (the live map). */
	public Map<Long, Long> getAllReportRequestIds() {
		// Callers that change this map change the store.
		return reportIdVsRequestId;
	}

	/** Request id to its creation time in epoch ms (the live map). */
	public Map<Long, Long> getRequestIdVsCreatedTime() {
		return requestIdVsCreatedTime;
	}

	/** Records that the widget's cached data is the request's, read from hourly or daily tables. */
	public void addWidgetRequest(long widgetId, long requestId, boolean hourlyTables) {
		// Adds the widget to one set and removes it from the other. A widget registered first as
		// hourly and then as daily ends up only in the daily set.
		widgetIdVsRequestId.put(widgetId, requestId);
		(hourlyTables ? hourlyTableWidgetIds : dailyTableWidgetIds).add(widgetId);
		(hourlyTables ? dailyTableWidgetIds : hourlyTableWidgetIds).remove(widgetId);
	}

	public List<Long> getHourlyTableWidgetIds() {
		// Returns a copy, so callers may iterate while other threads add or remove widgets.
		return new ArrayList<>(hourlyTableWidgetIds);
	}

	public List<Long> getDailyTableWidgetIds() {
		return new ArrayList<>(dailyTableWidgetIds);
	}

	public Long getWidgetIdVsRequestId(Long widgetId) {
		return widgetIdVsRequestId.get(widgetId);
	}

	/** Keeps the archiver of the request; a widget's archiver also records the widget's request. */
	public void mapReportsArchiver(Long requestId, ReportsArchiver archiver) {
		// ConcurrentHashMap rejects null keys and values, so requestId and archiver must not be
		// null.
		requestIdVsArchiver.put(requestId, archiver);
		// A non-null widgetDataSourceName marks a widget request, the same test
		// QueryMetaData.isWidgetRequest uses; the params' reportID is then stored as the widget
		// id.
		if (archiver.getReportParams().widgetDataSourceName != null) {
			addWidgetRequest(archiver.getReportParams().reportID, requestId, archiver.isHourlyTable());
		}
	}

	public ReportsArchiver getArchiver(Long requestId) {
		return requestIdVsArchiver.get(requestId);
	}

	public void addGroupIDVsWidgetID(long groupId, long widgetId) {
		// computeIfAbsent creates each group's concurrent set once, and the set ignores a widget
		// added twice.
		groupIdVsWidgetIds.computeIfAbsent(groupId, key -> ConcurrentHashMap.newKeySet()).add(widgetId);
	}

	public void addBViewVsWidgetID(String bview, long widgetId) {
		bviewVsWidgetIds.computeIfAbsent(bview, key -> ConcurrentHashMap.newKeySet()).add(widgetId);
	}

	/** Logical group id to the widgets that show it (the live map). */
	public Map<Long, Set<Long>> getGroupIDVsWidgetIDs() {
		return groupIdVsWidgetIds;
	}

	/** Business view name to the widgets that show it (the live map). */
	public Map<String, Set<Long>> getBViewVsWidgetIDs() {
		return bviewVsWidgetIds;
	}

	/** Records the request id under which the probe keeps its data for the central request. */
	public void addRequestIDVsProbeRequestID(Long requestId, String probeName, Long probeRequestId) {
		// A probe's later id for the same central request replaces its earlier one.
		requestIdVsProbeRequestIds.computeIfAbsent(requestId, key -> new ConcurrentHashMap<>()).put(probeName, probeRequestId);
	}

	/** The probes' request ids for the central request, for the given probes that have one. */
	public List<Long> getRequestIDVsProbeRequestIDs(Long requestId, List<String> probeNames) {
		// An unknown request gives an empty list. The ids follow the order of probeNames, and
		// probes with no id are skipped.
		Map<String, Long> probeRequestIds = requestIdVsProbeRequestIds.getOrDefault(requestId, new HashMap<>());
		List<Long> ids = new ArrayList<>();
		for (String probe : probeNames) {
			if (probeRequestIds.containsKey(probe)) {
				ids.add(probeRequestIds.get(probe));
			}
		}
		return ids;
	}

	public void clearRequestIDVsProbeRequestIDs(Long requestId, List<String> probeNames) {
		Map<String, Long> probeRequestIds = requestIdVsProbeRequestIds.get(requestId);
		if (probeRequestIds != null) {
			// Only the named probes are removed; the request's map stays, possibly empty, until
			// removeArchiver.
			probeRequestIds.keySet().removeAll(probeNames);
		}
	}

	public void addCategoryNameVsWidgetID(String category, long widgetId) {
		categoryVsWidgetIds.computeIfAbsent(category, key -> ConcurrentHashMap.newKeySet()).add(widgetId);
	}

	/** Forgets and returns the widgets registered under the category. */
	public List<Long> removeCategoryWidgetIds(String category) {
		// Removing the set in one step hands its widgets to a single caller; an unknown category
		// gives an empty list.
		Set<Long> widgetIds = categoryVsWidgetIds.remove(category);
		return widgetIds == null ? new ArrayList<>() : new ArrayList<>(widgetIds);
	}

	/**
	 * Forgets the request of the report (or widget); with cleanUp its rows in the temporary archive
	 * tables are deleted too.
	 */
	public void removeArchiver(Long requestId, Long reportId, boolean cleanUp) {
		if (cleanUp) {
			// The clean-up runs before the maps forget the request, while the request is still
			// registered.
			OnDemandReportUtil.getInstance().cleanUpRequest(requestId);
		}
		requestIdVsCreatedTime.remove(requestId);
		requestIdVsArchiver.remove(requestId);
		requestIdVsProbeRequestIds.remove(requestId);
		// The two-argument remove drops the entry only while it still points at this request. If
		// report 5 has moved on to request 20, removing request 10 leaves the mapping from 5 to 20
		// in place.
		reportIdVsRequestId.remove(reportId, requestId);
		// The widget sets are cleared only when the widget's current request was this one, so a
		// newer widget request keeps its hourly or daily mark. The group, business-view and
		// category maps are left untouched.
		if (widgetIdVsRequestId.remove(reportId, requestId)) {
			hourlyTableWidgetIds.remove(reportId);
			dailyTableWidgetIds.remove(reportId);
		}
	}
}
