package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.reports.QueryMetaData;
import com.adventnet.me.opmanager.server.reports.ReportRequestGenerator;
import com.adventnet.me.opmanager.server.reports.ReportsArchiver;
import com.adventnet.me.opmanager.server.reports.TempArchiveQueryService;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Report requests whose data comes from elsewhere: the on-demand requests of a lite-mode central
 * server to its probes (one report cache per report), and the clean-up of a request's rows in the
 * temporary archive tables and of the widgets' cached requests. This build has no transport to the
 * probes: a queued request records every probe as not answered and fails.
 */
public class OnDemandReportUtil {

	private static final OnDemandReportUtil INSTANCE = new OnDemandReportUtil();

	private final Map<Long, OnDemandReportsCache> reportCaches = new ConcurrentHashMap<>();

	public static OnDemandReportUtil getInstance() {
		return INSTANCE;
	}

	/** True when the advanced report reads performance, response-time or availability data. */
	public boolean isOnDemandRequest(AdvancedReportBuilder builder) {
		return !builder.perfGroupList.isEmpty() || !builder.perfMonitorsList.isEmpty() || !builder.responseMonitorsList.isEmpty() || !builder.availMonitorsList.isEmpty();
	}

	/** Deletes the request's rows from the temporary archive tables. */
	public void cleanUpRequest(Long requestId) {
		TempArchiveQueryService.deleteRequestRows(requestId);
	}

	/** Deletes the request's rows, and forgets the probes' request ids for it. */
	public void cleanUpRequest(Long requestId, List<String> probeNames, List<Long> probeRequestIds) {
		cleanUpRequest(requestId);
		ReportsDataStore.getInstance().clearRequestIDVsProbeRequestIDs(requestId, probeNames);
	}

	/** Drops the widget's cached request and its rows, so its next refresh builds them again. */
	public void clearOnDemandWidgetCache(Long widgetId) {
		Long requestId = ReportsDataStore.getInstance().getWidgetIdVsRequestId(widgetId);
		if (requestId != null) {
			ReportsDataStore.getInstance().removeArchiver(requestId, widgetId, true);
		}
	}

	public void clearOnDemandWidgetCache() {
		for (Long widgetId : ReportsDataStore.getInstance().getHourlyTableWidgetIds()) {
			clearOnDemandWidgetCache(widgetId);
		}
		for (Long widgetId : ReportsDataStore.getInstance().getDailyTableWidgetIds()) {
			clearOnDemandWidgetCache(widgetId);
		}
	}

	/** The widget's data from these probes is dropped: its next refresh asks them again. */
	public void clearWidgetCache(Long widgetId, List<String> probeIds) {
		Long requestId = ReportsDataStore.getInstance().getWidgetIdVsRequestId(widgetId);
		ReportsArchiver archiver = requestId == null ? null : ReportsDataStore.getInstance().getArchiver(requestId);
		if (archiver != null) {
			probeIds.forEach(archiver::removeDataAvailableForProbe);
		}
	}

	/** Clears the widgets registered under a category that was renamed. */
	public void clearCategoryWidgetCache(String oldCategory, String newCategory) {
		for (Long widgetId : ReportsDataStore.getInstance().removeCategoryWidgetIds(oldCategory)) {
			clearOnDemandWidgetCache(widgetId);
		}
	}

	/** The probes (ManagedObjects of type Region) not in the list of those that already sent data. */
	public List<String> getProbeNames(QueryMetaData queryMetaData, List<String> dataAvailableProbes) {
		List<String> probes;
		try {
			probes = MODBUtil.getInstance().getNamesOfType("Region");
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the probes", e);
		}
		probes.removeAll(dataAvailableProbes);
		return probes;
	}

	public OnDemandReportsCache getReportCache(long reportId) {
		return reportCaches.get(reportId);
	}

	public void deleteFromCache(long reportId) {
		reportCaches.remove(reportId);
	}

	/** Drops the report's queued request, if it is the given one. */
	public void removeScheduler(long reportId, Long requestId) {
		OnDemandReportsCache cache = reportCaches.get(reportId);
		if (cache != null && cache.getRequestId().equals(requestId)) {
			reportCaches.remove(reportId);
		}
	}

	/** Records a log entry for each probe that was down, in the report's cache. */
	public void addDownProbeEntry(QueryMetaData queryMetaData, List<String> downProbes) {
		OnDemandReportsCache cache = reportCaches.get(queryMetaData.getReportParams().reportID);
		if (cache != null) {
			for (String probe : downProbes) {
				cache.logEntries.add(logEntry(probe, "Probe is down"));
			}
		}
	}

	private static Map<String, String> logEntry(String probe, String message) {
		Map<String, String> entry = new HashMap<>();
		entry.put("probe", probe);
		entry.put("message", message);
		return entry;
	}

	/**
	 * Queues the report's request to the probes. Returns -1 when it was queued, or the source of the
	 * request already in progress for the report (1 web client, 2 schedule).
	 */
	public synchronized int addReportToQueue(QueryMetaData queryMetaData, int source, long userId, CountDownLatch latch, String webSocketId, ReportsArchiver archiver) {
		long reportId = queryMetaData.getReportParams().reportID;
		OnDemandReportsCache running = reportCaches.get(reportId);
		if (running != null && running.inProgress) {
			return running.getSource();
		}
		OnDemandReportsCache cache = new OnDemandReportsCache(new ReportRequestGenerator(reportId).createReportRequest(), latch, source);
		reportCaches.put(reportId, cache);
		for (String probe : getProbeNames(queryMetaData, archiver.getDataAvailableProbeList())) {
			cache.logEntries.add(logEntry(probe, "No answer from the probe"));
		}
		cache.reportFailed = true;
		cache.inProgress = false;
		latch.countDown();
		return -1;
	}
}
