/*
 * Fills the stats temporary tables for one request, reading the union of the metadata's dynamic
 * tables filtered to the report's range. The three totals methods share archiveTotals and differ
 * only in their time bucket. The percentile method also joins through PolledData to ManagedObject,
 * so it keeps only the wanted monitors. Each method sets tempArchiveTable to the table it writes
 * and then returns that name.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.SQLException;

/**
 * Archives statistics (tables made like STATSDATA) as totals per monitor and instance: TOTALVALUE
 * and TOTALCOUNT over the whole range (STATSDATAFORREPORTS), per polled time for time-series
 * reports (STATSDATAFORTIMESTAMPREPORTS) or per day for capacity planning (STATSDATAFORCPREPORTS);
 * and the percentiles of STATSDATA95THFORREPORTS.
 */
public class StatsDataArchiveQueryService extends TempArchiveQueryService {

	public StatsDataArchiveQueryService(QueryMetaData metaData) {
		// The constructor's table is only a default, and each start method overwrites it. The
		// percentile flag wins over the time-stamp flag.
		super(metaData, metaData.isQueryPerf95thData() ? "STATSDATA95THFORREPORTS"
				: metaData.isTimeStampReprtData() ? "STATSDATAFORTIMESTAMPREPORTS" : "STATSDATAFORREPORTS");
	}

	private String archiveTotals(String table, String timeBucket) throws SQLException {
		tempArchiveTable = table;
		// GROUP BY 4 groups on the fourth selected column, the time bucket. With the NULL bucket,
		// all rows of one poll and instance fall into a single group.
		execute("INSERT INTO " + table + " (REQUESTID, POLLID, INSTANCE, TTIME, TOTALVALUE, TOTALCOUNT) SELECT ?, POLLID, INSTANCE, " + timeBucket
				+ ", SUM(VAL), COUNT(VAL) FROM " + union(metaData.getDynamicTablesList()) + " s WHERE "
				+ ReportUtil.getTimeFilterBlock(metaData.getReportParams(), "TTIME", false, true, false, true) + " GROUP BY POLLID, INSTANCE, 4", metaData.getRequestId());
		return table;
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		return archiveTotals("STATSDATAFORREPORTS", "CAST(NULL AS BIGINT)");
	}

	@Override
	public String startTimeStampTempArchiveProcess() throws SQLException {
		return archiveTotals("STATSDATAFORTIMESTAMPREPORTS", "TTIME");
	}

	@Override
	public String startCPReportTempArchiveProcess() throws SQLException {
		// Rounds TTIME down to the start of its day in the database session's time zone and
		// converts it back to epoch ms, giving one row per poll, instance and day.
		return archiveTotals("STATSDATAFORCPREPORTS", "CAST(EXTRACT(EPOCH FROM date_trunc('day', to_timestamp(TTIME / 1000))) * 1000 AS BIGINT)");
	}

	@Override
	public String start95thTempArchiveProcess(String moQueryOrView, int moCount, boolean isPerf, String percentile) throws SQLException {
		tempArchiveTable = "STATSDATA95THFORREPORTS";
		// With no monitors nothing is inserted, but the table name is still returned.
		if (moCount > 0) {
			ReportParams params = metaData.getReportParams();
			// percentile_cont takes a fraction, so a percentile of "95" is bound as 0.95; text
			// that is not a number throws NumberFormatException.
			execute("INSERT INTO STATSDATA95THFORREPORTS (REQUESTID, POLLID, INSTANCE, VAL) SELECT ?, s.POLLID, s.INSTANCE, percentile_cont(?) WITHIN GROUP (ORDER BY s.VAL) FROM "
					+ union(metaData.getDynamicTablesList()) + " s INNER JOIN PolledData PD ON PD.ID = s.POLLID INNER JOIN ManagedObject MO ON MO.NAME = PD.AGENT WHERE MO.MOID IN ("
					+ moidQuery(moQueryOrView) + ") AND " + ReportUtil.getTimeFilterBlock(params, "s.TTIME", false, true, false, true) + " GROUP BY s.POLLID, s.INSTANCE",
					metaData.getRequestId(), Double.parseDouble(percentile) / 100);
		}
		return tempArchiveTable;
	}
}
