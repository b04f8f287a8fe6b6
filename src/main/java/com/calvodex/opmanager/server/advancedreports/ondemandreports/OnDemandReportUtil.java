/*
 * Runs both ends of the on-demand exchange between a central server and its probes. On central,
 * addReportToQueue registers an OnDemandReportsCache for the report and sends the query metadata
 * to each probe that is up, on a daemon pool. askProbe then copies each probe's rows into
 * central's tables under central's request id and reports the result to the cache, which counts
 * down the caller's latch once every probe is done. On a probe, answerCentralRequest archives the
 * data locally and returns the tables and rows by kind. The clean-up methods drop archived rows,
 * cached requests and per-probe data, so the next refresh asks the probes again.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.QueryMetaData;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportRequestGenerator;
import com.adventnet.me.opmanager.server.reports.ReportsArchiver;
import com.adventnet.me.opmanager.server.reports.TempArchiveQueryService;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.extranet.remote.communication.fw.PeerServlet;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report requests whose data comes from elsewhere: the on-demand requests of a lite-mode central
 * server to its probes (one report cache per report), and the clean-up of a request's rows in the
 * temporary archive tables and of the widgets' cached requests; and a probe's answer to such a
 * request.
 */
public class OnDemandReportUtil {

	private static final ReportsLogger LOGGER = new ReportsLogger(OnDemandReportUtil.class.getName());
	private static final OnDemandReportUtil INSTANCE = new OnDemandReportUtil();

	/**
	 * Report id to the cache of its latest request. A new request replaces the entry, and
	 * deleteFromCache or removeScheduler removes it.
	 */
	private final Map<Long, OnDemandReportsCache> reportCaches = new ConcurrentHashMap<>();
	/**
	 * A cached pool starts a thread whenever none is idle, so all probes are asked at once. The
	 * threads are daemon threads and do not keep the JVM running.
	 */
	private final ExecutorService probeRequests = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "OnDemandReportRequest");
		thread.setDaemon(true);
		return thread;
	});

	public static OnDemandReportUtil getInstance() {
		return INSTANCE;
	}

	/** True when the advanced report reads performance, response-time or availability data. */
	public boolean isOnDemandRequest(AdvancedReportBuilder builder) {
		// Any non-empty list means the report needs data that only the probes hold.
		return !builder.perfGroupList.isEmpty() || !builder.perfMonitorsList.isEmpty() || !builder.responseMonitorsList.isEmpty() || !builder.availMonitorsList.isEmpty();
	}

	/** Deletes the request's rows from the temporary archive tables. */
	public void cleanUpRequest(Long requestId) {
		TempArchiveQueryService.deleteRequestRows(requestId);
	}

	/** Deletes the request's rows, and forgets the probes' request ids for it. */
	public void cleanUpRequest(Long requestId, List<String> probeNames, List<Long> probeRequestIds) {
		// The rows go first, then central's mapping from this request to the probes' request ids.
		cleanUpRequest(requestId);
		ReportsDataStore.getInstance().clearRequestIDVsProbeRequestIDs(requestId, probeNames);
	}

	/** Drops the widget's cached request and its rows, so its next refresh builds them again. */
	public void clearOnDemandWidgetCache(Long widgetId) {
		Long requestId = ReportsDataStore.getInstance().getWidgetIdVsRequestId(widgetId);
		// A widget with no request id has nothing cached, and nothing is done.
		if (requestId != null) {
			ReportsDataStore.getInstance().removeArchiver(requestId, widgetId, true);
		}
	}

	public void clearOnDemandWidgetCache() {
		// Hourly and daily table widgets are cleared the same way, one at a time.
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
		// With no request id or no archiver, there is no per-probe state to drop.
		ReportsArchiver archiver = requestId == null ? null : ReportsDataStore.getInstance().getArchiver(requestId);
		if (archiver != null) {
			// Each probe leaves the archiver's data-available list, so getProbeNames will list it
			// again on the next request.
			probeIds.forEach(archiver::removeDataAvailableForProbe);
		}
	}

	/** Clears the widgets registered under a category that was renamed. */
	public void clearCategoryWidgetCache(String oldCategory, String newCategory) {
		// The store removes the old category's widget ids and returns them, and each of those
		// widgets' caches is then cleared.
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
		// Example: probes [P1,P2,P3] with [P2] already sent gives [P1,P3].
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
		// Only the given request is dropped, so a newer request queued for the same report stays.
		// A null requestId never matches.
		if (cache != null && cache.getRequestId().equals(requestId)) {
			reportCaches.remove(reportId);
		}
	}

	/** Records a log entry for each probe that was down, in the report's cache. */
	public void addDownProbeEntry(QueryMetaData queryMetaData, List<String> downProbes) {
		// Without a cache the entries are not kept. A log entry does not count a probe as done.
		OnDemandReportsCache cache = reportCaches.get(queryMetaData.getReportParams().reportID);
		if (cache != null) {
			for (String probe : downProbes) {
				cache.addLogEntry(probe, "Probe is down");
			}
		}
	}

	/**
	 * Queues the report's request to the probes that have not sent data yet: each probe that is up
	 * is sent the metadata (PeerServlet's "report" message) in the background, and the cache counts
	 * the latch down when all have answered or failed. Returns -1 when it was queued, or the source
	 * of the request already in progress for the report (1 web client, 2 schedule).
	 */
	public synchronized int addReportToQueue(QueryMetaData queryMetaData, int source, long userId, CountDownLatch latch, String webSocketId, ReportsArchiver archiver) {
		long reportId = queryMetaData.getReportParams().reportID;
		OnDemandReportsCache running = reportCaches.get(reportId);
		// A finished or absent cache is replaced. Only a request still in progress blocks, and its
		// source is returned so the caller knows who is generating it.
		if (running != null && running.inProgress) {
			return running.getSource();
		}
		OnDemandReportsCache cache = new OnDemandReportsCache(new ReportRequestGenerator(reportId).createReportRequest(), latch, source);
		// The cache is stored before any probe is asked, so getReportCache finds it while answers
		// come in.
		reportCaches.put(reportId, cache);
		List<String> probes = getProbeNames(queryMetaData, archiver.getDataAvailableProbeList());
		// Every probe must be in the waiting set before any success or failure is recorded.
		// Otherwise a probe removed before it was added would stay waiting and the latch would
		// never count down. With no probes, the latch counts down here.
		cache.setProbesAsked(probes);
		// The probe URLs are read once for all probes.
		Map<String, String> urls = DistributedNocUtil.getInstance().getProbeURLs();
		for (String probe : probes) {
			if (!DistributedNocUtil.getInstance().isProbeUp(probe)) {
				// A probe that is down fails at once on the caller's thread.
				cache.probeFailed(probe, "Probe is down");
			} else {
				probeRequests.execute(() -> askProbe(probe, urls.get(probe), queryMetaData, cache));
			}
		}
		// -1 means queued, not finished. The caller waits on its latch for the probes.
		return -1;
	}

	private void askProbe(String probe, String url, QueryMetaData queryMetaData, OnDemandReportsCache cache) {
		try {
			// The answer carries the probe's requestId, plus the table name and rows for each
			// kind, as built by answerCentralRequest.
			JSONObject answer = PeerServlet.send(url, "report", queryMetaData);
			long probeRequestId = answer.getLong("requestId");
			// -1 from the probe means there is no probe request id to map to central's.
			if (probeRequestId != -1) {
				ReportsDataStore.getInstance().addRequestIDVsProbeRequestID(cache.getRequestId(), probe, probeRequestId);
			}
			Map<String, String> tables = new HashMap<>();
			JSONObject kinds = answer.getJSONObject("tables");
			kinds.keySet().forEach(kind -> tables.put(kind, kinds.getString(kind)));
			JSONObject rows = answer.getJSONObject("rows");
			for (String kind : rows.keySet()) {
				// Each kind's rows go into central's table of the same name as the probe's table.
				storeRows(tables.get(kind), rows.getJSONArray(kind), cache.getRequestId());
			}
			// The probe is marked answered only after all its rows are stored, so the latch never
			// counts down before central's data is in place.
			cache.probeAnswered(probe, tables);
		} catch (Exception e) {
			LOGGER.warning("No answer from probe " + probe + " (" + url + ") for request " + cache.getRequestId() + ": " + e);
			// Any exception here, including a missing JSON key or a failed insert, fails the
			// probe. Rows already stored for earlier kinds stay.
			cache.probeFailed(probe, "No answer from the probe: " + e.getMessage());
		}
	}

	/** Stores a probe's rows in central's table of the same name, under central's request id. */
	private static void storeRows(String table, JSONArray rows, Long requestId) throws SQLException {
		for (int i = 0; i < rows.length(); i++) {
			// Each row gets central's request id, so central's queries by its own id find them.
			rows.getJSONObject(i).put("requestid", requestId);
		}
		// PostgreSQL's json_populate_recordset maps each object's keys onto the table's columns.
		// Keys with no matching column are ignored, and columns with no key become NULL. Only the
		// JSON text is bound; the table name is concatenated.
		DBQueryUtil.update("INSERT INTO " + table + " SELECT * FROM json_populate_recordset(NULL::" + table + ", ?::json)", rows.toString());
	}

	/**
	 * A probe's answer to central's request: the report's data is archived through ReportsArchiver
	 * and the answer gives the probe's request id and, by kind (Performance, Availability,
	 * InterfaceSum and InterfaceRate, with ForTimeStamp or ForCPReports for those reports; Perf95th
	 * and Interface95th), the table that holds the kind's rows for that request id ("tables") and
	 * those rows ("rows"). A kind is named only when its rows were archived under that request id.
	 * An advanced report (data source type 1) gets the kinds its module and monitor lists read.
	 */
	public JSONObject answerCentralRequest(QueryMetaData queryMetaData) throws SQLException {
		// This archiver's request id is the one returned to central as the probe's request id.
		ReportsArchiver archiver = new ReportsArchiver(new OnDemandReportBuilder(queryMetaData));
		ReportParams params = queryMetaData.getReportParams();
		// Timestamp reports take precedence over CP reports. For example, isTimeStampReport gives
		// PerformanceForTimeStamp, and archiverReportType "cpreport" gives
		// PerformanceForCPReports. Availability and the 95th kinds never get a suffix.
		String suffix = params.isTimeStampReport ? "ForTimeStamp" : "CPReport".equalsIgnoreCase(params.archiverReportType) ? "ForCPReports" : "";
		JSONObject tables = new JSONObject();
		JSONObject rows = new JSONObject();
		boolean advanced = queryMetaData.getDataSourceType() == 1;
		String module = queryMetaData.getModuleId();
		// For an advanced report, the module must be one of 1, 18, 16, 3 or 4, and at least one of
		// the perf-group, perf-monitor or response lists must be non-empty. For example, module 3
		// with only availability monitors gets no Performance kind. Other reports use their fetch
		// flags.
		if (advanced ? Arrays.asList("1", "18", "16", "3", "4").contains(module) && !(queryMetaData.getPerfGroupList().isEmpty()
				&& queryMetaData.getPerfMonitorsList().isEmpty() && queryMetaData.getResponseMonitorsList().isEmpty())
				: queryMetaData.isFetchStatsData() || queryMetaData.isFetchRespAndPktLoss()) {
			putTable(tables, rows, archiver, "STATSDATA", "STATSDATA", "Performance" + suffix);
		}
		if (advanced ? !queryMetaData.getAvailMonitorsList().isEmpty() : queryMetaData.isFetchAvailData()) {
			putTable(tables, rows, archiver, "AVAILDATA", "AVAILDATA", "Availability");
		}
		// Modules 2 and 20 with perf monitors get both the interface sum and rate kinds.
		if (advanced ? Arrays.asList("2", "20").contains(module) && !queryMetaData.getPerfMonitorsList().isEmpty()
				: queryMetaData.isFetchIntfSumData() || queryMetaData.isFetchIntfRateData()) {
			putTable(tables, rows, archiver, "INTFDATA", "SUMTABLES", "InterfaceSum" + suffix);
			putTable(tables, rows, archiver, "INTFDATA", "RATETABLES", "InterfaceRate" + suffix);
		}
		// Both advanced and other reports decide the percentiles from the same fetch flags.
		if (queryMetaData.isFetch95thData() || queryMetaData.isFetchIntf95thData()) {
			// The probe's 95th path skips the regular archive, so the percentiles take an archiver of their own.
			QueryMetaData percentiles = new QueryMetaData(queryMetaData, queryMetaData.getRequestId());
			percentiles.setQueryPerf95thData(queryMetaData.isFetch95thData());
			percentiles.setQueryIf95thData(queryMetaData.isFetchIntf95thData());
			// With both flags set, the type and kind follow the performance choice, so only
			// Perf95th is returned.
			putTable(tables, rows, new ReportsArchiver(new OnDemandReportBuilder(percentiles)), queryMetaData.isFetch95thData() ? "STATSDATA" : "INTFDATA",
					"95THTABLES", queryMetaData.isFetch95thData() ? "Perf95th" : "Interface95th");
		}
		return new JSONObject().put("requestId", archiver.requestId).put("tables", tables).put("rows", rows);
	}

	/**
	 * A kind is added only when the archiver resolves the type to a map whose list under the key
	 * starts with one of TempArchiveQueryService.TEMP_TABLES. Only that first table is used, and
	 * its rows are selected by this archiver's own request id.
	 */
	private static void putTable(JSONObject tables, JSONObject rows, ReportsArchiver archiver, String type, String key, String kind) throws SQLException {
		Map<String, List<String>> resolved = archiver.getTables(type);
		if (resolved != null && resolved.get(key) != null && !resolved.get(key).isEmpty() && TempArchiveQueryService.TEMP_TABLES.contains(resolved.get(key).get(0))) {
			tables.put(kind, resolved.get(key).get(0));
			rows.put(kind, DBQueryUtil.query("SELECT * FROM " + resolved.get(key).get(0) + " WHERE REQUESTID = ?", archiver.requestId));
		}
	}
}
