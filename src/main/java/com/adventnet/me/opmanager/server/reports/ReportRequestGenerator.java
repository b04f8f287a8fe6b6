/*
 * Hands out a new request id for one report: it takes the next value of the ReportRequestId
 * sequence and registers that value under the report id given at construction.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * Allocates a report's request ids from the database sequence ReportRequestId, so ids stay unique
 * across restarts, and records each with its creation time in ReportsDataStore.
 */
public class ReportRequestGenerator {

	private final long reportId;

	public ReportRequestGenerator(long reportId) {
		this.reportId = reportId;
	}

	public Long createReportRequest() {
		long requestId;
		try {
			// An SQL failure becomes an unchecked exception, so no id is registered in
			// ReportsDataStore.
			requestId = (Long) DBQueryUtil.getFirstValue("SELECT nextval('ReportRequestId')");
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot allocate a report request id", e);
		}
		// Registration happens only after the sequence call succeeds, and the caller gets that
		// same id back.
		ReportsDataStore.getInstance().addReportRequest(reportId, requestId);
		return requestId;
	}
}
