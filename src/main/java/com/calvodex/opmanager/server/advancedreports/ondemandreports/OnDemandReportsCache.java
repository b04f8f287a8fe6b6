/*
 * Tracks one on-demand request across the probe threads. Every reader and mutator locks the
 * instance, and inProgress is volatile so OnDemandReportUtil can read it without that lock.
 * setProbesAsked fills waitingFor, and each probeAnswered or probeFailed removes one probe.
 * finishWhenAllDone counts the latch down once, when the set empties. Example: 3 probes asked, 2
 * answer and 1 never does; the report is partial, and getLogEntries lists the third as not
 * answered.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The state of one report's on-demand request to the probes: its request id, who asked (1 web
 * client, 2 schedule), the latch counted down when every probe asked has answered or failed, the
 * probes that sent data, the log entries and the table each kind of data was put in. The report
 * failed while no probe has sent data, and is partial while some have and others have not, so a
 * probe that has not answered when the wait ends counts as failed.
 */
public class OnDemandReportsCache {

	private final Long requestId;
	private final CountDownLatch latch;
	private final int source;
	/**
	 * Read by OnDemandReportUtil.addReportToQueue, which holds its own lock rather than this
	 * object's.
	 */
	volatile boolean inProgress = true;
	/**
	 * Kept as a count because waitingFor shrinks as probes finish.
	 */
	private int probesAsked;
	/**
	 * Insertion order makes the entries for missing answers follow the order the probes were
	 * asked.
	 */
	private final Set<String> waitingFor = new LinkedHashSet<>();
	private final List<String> dataAvailableProbes = new ArrayList<>();
	private final List<Map<String, String>> logEntries = new ArrayList<>();
	private final Map<String, String> tableNames = new HashMap<>();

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

	/** A copy, so that a late answer leaves the archiver's list alone. */
	public synchronized List<String> getDataAvailableProbes() {
		return new ArrayList<>(dataAvailableProbes);
	}

	/** The entries so far, and one for each probe that has not answered yet. */
	public synchronized List<Map<String, String>> getLogEntries() {
		List<Map<String, String>> entries = new ArrayList<>(logEntries);
		// The entries for missing answers go into the returned copy only, so repeated calls never
		// pile them up.
		waitingFor.forEach(probe -> entries.add(logEntry(probe, "No answer from the probe")));
		return entries;
	}

	public synchronized boolean isReportFailed() {
		// Also true before any answer arrives, and when no probes were asked.
		return dataAvailableProbes.isEmpty();
	}

	public synchronized boolean isPartiallyGenerated() {
		// Example: 2 of 3 probes sent data gives true; 3 of 3 or 0 of 3 gives false.
		return !dataAvailableProbes.isEmpty() && dataAvailableProbes.size() < probesAsked;
	}

	/** The table a probe put the kind of data in (Performance, Availability, InterfaceSum, ...), or null. */
	public synchronized String getTableNameForType(String kind) {
		return tableNames.get(kind);
	}

	/** The probes the request waits for; with none it is over at once. */
	synchronized void setProbesAsked(List<String> probes) {
		probesAsked = probes.size();
		waitingFor.addAll(probes);
		finishWhenAllDone();
	}

	synchronized void addLogEntry(String probe, String message) {
		logEntries.add(logEntry(probe, message));
	}

	private static Map<String, String> logEntry(String probe, String message) {
		Map<String, String> entry = new HashMap<>();
		entry.put("probe", probe);
		entry.put("message", message);
		return entry;
	}

	/** Records a probe's tables by kind. */
	synchronized void probeAnswered(String probe, Map<String, String> tables) {
		dataAvailableProbes.add(probe);
		// A later probe's table for a kind replaces an earlier one.
		tableNames.putAll(tables);
		waitingFor.remove(probe);
		finishWhenAllDone();
	}

	/** Records a probe that was down or sent no answer. */
	synchronized void probeFailed(String probe, String message) {
		addLogEntry(probe, message);
		waitingFor.remove(probe);
		finishWhenAllDone();
	}

	/**
	 * Callers hold the lock. The inProgress check keeps a late failure, after the request is
	 * already over, from counting the latch down again.
	 */
	private void finishWhenAllDone() {
		if (inProgress && waitingFor.isEmpty()) {
			inProgress = false;
			latch.countDown();
		}
	}
}
