/*
 * Copies a report's interface data into one of the interface report tables or, for 95th-percentile
 * requests, stores one percentile row per interface MOID. The constructor fixes the target table
 * from the metadata's flags and its first source table, and both methods return that name.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.SQLException;

/**
 * Copies interface traffic totals or rates (tables made like IfHCData) into INTFSUMDATAFORREPORTS
 * or INTFRATEDATAFORREPORTS (the ...FORTIMESTAMPREPORTS ones for time-series reports), and stores
 * per-interface percentiles in INTF95THDATAFORREPORTS.
 */
public class InterfaceArchiveQueryService extends TempArchiveQueryService {

	public InterfaceArchiveQueryService(QueryMetaData metaData) {
		// 95th-percentile requests go to INTF95THDATAFORREPORTS. Otherwise a first source table
		// whose name contains "Rate" (case-sensitive) picks INTFRATEDATA, and a time-stamp report
		// appends FORTIMESTAMPREPORTS, giving for example INTFRATEDATAFORTIMESTAMPREPORTS.
		super(metaData, metaData.isQueryIf95thData() ? "INTF95THDATAFORREPORTS"
				: (metaData.getDynamicTablesList().get(0).contains("Rate") ? "INTFRATEDATA" : "INTFSUMDATA")
						+ (metaData.isTimeStampReprtData() ? "FORTIMESTAMPREPORTS" : "FORREPORTS"));
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		ReportParams params = metaData.getReportParams();
		return copyRows("COLLECTIONTIME", params.time.startTime, params.time.endTime, false, false);
	}

	@Override
	public String start95thTempArchiveProcess(String moQueryOrView, int moCount, boolean isPerf, String percentile) throws SQLException {
		// With no monitors nothing is inserted, and the table name is still returned.
		if (moCount > 0) {
			ReportParams params = metaData.getReportParams();
			// percentile is a percent string: "95" becomes 0.95, the fraction percentile_cont
			// expects. A non-numeric value throws NumberFormatException.
			double fraction = Double.parseDouble(percentile) / 100;
			// percentile_cont interpolates within each MOID's INVAL and OUTVAL. Rows are filtered
			// with an inclusive range end, no NULL times, and the business-hour, excluded-day and
			// time-window filters.
			execute("INSERT INTO INTF95THDATAFORREPORTS (REQUESTID, MOID, INVAL, OUTVAL) SELECT ?, s.MOID, percentile_cont(?) WITHIN GROUP (ORDER BY s.INVAL), "
					+ "percentile_cont(?) WITHIN GROUP (ORDER BY s.OUTVAL) FROM " + union(metaData.getDynamicTablesList()) + " s WHERE s.MOID IN ("
					+ moidQuery(moQueryOrView) + ") AND " + ReportUtil.getTimeFilterBlock(params, "s.COLLECTIONTIME", false, false, false, true) + " GROUP BY s.MOID",
					metaData.getRequestId(), fraction, fraction);
		}
		return tempArchiveTable;
	}
}
