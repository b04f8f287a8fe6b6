package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The state of one report's on-demand request to the probes: its request id, who asked (1 web
 * client, 2 schedule), the latch counted down when the probes have answered, the probes that sent
 * data, the log entries, the outcome and the table each kind of data was put in.
 */
public class OnDemandReportsCache {

	private final Long requestId;
	private final CountDownLatch latch;
	private final int source;
	boolean inProgress = true;
	boolean reportFailed;
	boolean partiallyGenerated;
	final List<String> dataAvailableProbes = new ArrayList<>();
	final List<Map<String, String>> logEntries = new ArrayList<>();
	final Map<String, String> tableNames = new HashMap<>();

	OnDemandReportsCache(Long requestId, CountDownLatch latch, int source) {
		this.requestId = requestId;
		this.latch = latch;
		this.source = source;
	}

	public CountDownLatch getLatch() {
		return latch;
	}

	public Long getRequestId() {
		return requestId;
	}

	int getSource() {
		return source;
	}

	public List<String> getDataAvailableProbes() {
		return dataAvailableProbes;
	}

	public List<Map<String, String>> getLogEntries() {
		return logEntries;
	}

	public boolean isReportFailed() {
		return reportFailed;
	}

	public boolean isPartiallyGenerated() {
		return partiallyGenerated;
	}

	/** The table a probe put the kind of data in (Performance, Availability, InterfaceSum, ...), or null. */
	public String getTableNameForType(String kind) {
		return tableNames.get(kind);
	}
}
