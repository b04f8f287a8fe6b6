package com.adventnet.me.opmanager.server.reports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT nextval('ReportRequestId')"); ResultSet rs = ps.executeQuery()) {
				rs.next();
				requestId = rs.getLong(1);
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot allocate a report request id", e);
			}
		}
		ReportsDataStore.getInstance().addReportRequest(reportId, requestId);
		return requestId;
	}
}
