/*
 * Holds one report request's id and, per request id, the temporary tables filled for it, kept in
 * the order each id was first mapped; toString prints both.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One report request: its id and the temporary tables that hold rows for it.
 */
public class ReportCreationRequest {

	private final Long requestId;
	private final Map<Long, List<String>> requestIdVsTables = new LinkedHashMap<>();

	public ReportCreationRequest(Long requestId) {
		this.requestId = requestId;
	}

	public Long getRequestId() {
		return requestId;
	}

	/**
	 * Appends to the list for that id, creating the list on first use; a table added twice appears
	 * twice.
	 */
	public void mapRequestIdWithTableType(long requestId, String tempTable) {
		requestIdVsTables.computeIfAbsent(requestId, key -> new ArrayList<>()).add(tempTable);
	}

	@Override
	public String toString() {
		return "ReportCreationRequest{requestId=" + requestId + ", tables=" + requestIdVsTables + "}";
	}
}
