/*
 * Base of the report archivers. A subclass copies or aggregates the report range's rows from the
 * metadata's dynamic tables into a temporary table, tags each row with the request id, and returns
 * the table's name. Callers pick the start method that fits the report kind. Kinds without their
 * own variant fall back to startTempArchiveProcess, and the forecast and percentile methods throw
 * unless overridden. deleteRequestRows removes one request's rows from the temporary tables.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * Copies the rows of a report's range from the dated tables of its metadata into one temporary
 * table keyed by REQUESTID, so the report reads one table. Each subclass archives one kind of data;
 * the temporary table is chosen when the service is made. A kind whose rows are copied as they are
 * gets a temporary table made like its source tables, plus REQUESTID.
 */
public abstract class TempArchiveQueryService {

	/** Every temporary archive table. */
	public static final List<String> TEMP_TABLES = Arrays.asList("STATSDATAFORREPORTS", "STATSDATAFORTIMESTAMPREPORTS", "STATSDATAFORCPREPORTS",
			"STATSDATA95THFORREPORTS", "AVAILDATAFORREPORTS", "INTFSUMDATAFORREPORTS", "INTFRATEDATAFORREPORTS", "INTFSUMDATAFORTIMESTAMPREPORTS",
			"INTFRATEDATAFORTIMESTAMPREPORTS", "INTF95THDATAFORREPORTS", "STATSDATAProcessStatistics", "FORECASTDATAFORREPORT", "VOIPJitterSDForReports",
			"VOIPJitterDSForReports", "VOIPJitterForReports", "VOIPJitterErrorsForReports", "TotalStatisticsForReports", "RoundTripTimeForReports",
			"ErrorsForReports");

	protected final QueryMetaData metaData;
	/**
	 * Set by the constructor and replaced by subclasses before they write, so after a start call
	 * it names the table that call filled.
	 */
	public String tempArchiveTable;

	protected TempArchiveQueryService(QueryMetaData metaData, String tempArchiveTable) {
		this.metaData = metaData;
		this.tempArchiveTable = tempArchiveTable;
	}

	/** Archives the report's range and returns the temporary table. */
	public abstract String startTempArchiveProcess() throws SQLException;

	/**
	 * Time-stamp, capacity-planning and storage reports get the plain archive unless a subclass
	 * overrides these methods.
	 */
	public String startTimeStampTempArchiveProcess() throws SQLException {
		return startTempArchiveProcess();
	}

	public String startCPReportTempArchiveProcess() throws SQLException {
		return startTempArchiveProcess();
	}

	public String startStorageReportTempArchiveProcess() throws SQLException {
		return startTempArchiveProcess();
	}

	public String startTempArchiveProcessForecastReport() throws SQLException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " keeps no forecast");
	}

	/** Stores the percentile of each monitor over the range, for the MOIDs of the query or view. */
	public String start95thTempArchiveProcess(String moQueryOrView, int moCount, boolean isPerf, String percentile) throws SQLException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " keeps no percentiles");
	}

	/** Deletes the request's rows from every temporary archive table. */
	public static void deleteRequestRows(long requestId) {
		try {
			// Loops over the names existingTables returns for TEMP_TABLES. The first failing
			// delete stops the loop and is rethrown unchecked, naming the request id.
			for (String table : DynamicTableHandler.existingTables(TEMP_TABLES)) {
				execute("DELETE FROM " + table + " WHERE REQUESTID = ?", requestId);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot delete the rows of request " + requestId, e);
		}
	}

	/** The source tables as one derived table. */
	protected static String union(List<String> tables) {
		// For tables A and B this gives (SELECT * FROM A UNION ALL SELECT * FROM B). UNION ALL
		// keeps duplicate rows, and the tables need matching columns. An empty list gives ().
		StringJoiner union = new StringJoiner(" UNION ALL ", "(", ")");
		tables.forEach(table -> union.add("SELECT * FROM " + table));
		return union.toString();
	}

	/**
	 * Copies the rows of the source tables within the range (epoch ms or timestamps, the end
	 * excluded for daily availability tables), business hours, excluded days and time window.
	 */
	protected String copyRows(String timeColumn, long startTime, long endTime, boolean millis, boolean isAvail) throws SQLException {
		List<String> sources = metaData.getDynamicTablesList();
		// The temporary table takes its columns from the first source, after a leading REQUESTID,
		// so every source must share that layout. An existing table is kept as it is, and an empty
		// source list throws here.
		execute("CREATE TABLE IF NOT EXISTS " + tempArchiveTable + " (REQUESTID BIGINT NOT NULL, LIKE " + sources.get(0) + ")");
		// Cloned so that the range set below changes only the copy, not the metadata's params.
		ReportParams range = (ReportParams) metaData.getReportParams().clone();
		range.time.startTime = startTime;
		range.time.endTime = endTime;
		for (String source : sources) {
			// s.* follows the bound request id, matching the column order created above; each
			// source gets its own INSERT.
			execute("INSERT INTO " + tempArchiveTable + " SELECT ?, s.* FROM " + source + " s WHERE "
					+ ReportUtil.getTimeFilterBlock(range, "s." + timeColumn, isAvail, millis, false, true), metaData.getRequestId());
		}
		return tempArchiveTable;
	}

	/** Runs the statement with the values bound in order. */
	protected static void execute(String sql, Object... values) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		// Locking the connection keeps other threads that lock it from running statements on it at
		// the same time. Values bind from index 1 in the order given.
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				ps.execute();
			}
		}
	}

	/** The MOIDs of a device query ("SELECT MOID ...") or of a view that lists them. */
	protected static String moidQuery(String moQueryOrView) {
		// Text starting with SELECT, in any case and after leading spaces, is used as given; a
		// view name such as Routers becomes SELECT MOID FROM Routers.
		return moQueryOrView.trim().toUpperCase().startsWith("SELECT") ? moQueryOrView : "SELECT MOID FROM " + moQueryOrView;
	}
}
