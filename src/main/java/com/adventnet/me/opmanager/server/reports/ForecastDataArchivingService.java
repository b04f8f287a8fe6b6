/*
 * Computes a linear regression of each monitor's daily statistics for a forecast request and
 * stores one row per POLLID and INSTANCE in FORECASTDATAFORREPORT. Both entry points run the same
 * insert and return that table's name to the caller.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

import java.sql.SQLException;
import java.util.List;

/**
 * Fits a straight line to each monitor's daily statistics over the report's range and stores its
 * SLOPE (per ms) and INTERCEPT in FORECASTDATAFORREPORT, from which a report projects future values.
 */
public class ForecastDataArchivingService extends TempArchiveQueryService {

	public ForecastDataArchivingService(QueryMetaData metaData) {
		super(metaData, "FORECASTDATAFORREPORT");
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		return startTempArchiveProcessForecastReport();
	}

	@Override
	public String startTempArchiveProcessForecastReport() throws SQLException {
		ReportParams params = metaData.getReportParams();
		List<String> dailyTables = DynamicTableHandler.getInstance().getTables("STATSDATA_DAILY", params.time.startTime, params.time.endTime);
		// With no daily table in the range nothing is inserted, but the table name is still
		// returned.
		if (!dailyTables.isEmpty()) {
			// regr_slope and regr_intercept regress VAL against TTIME. A monitor at 10 at TTIME 0
			// and 20 at TTIME 86400000 gets slope 10/86400000 per millisecond and intercept 10.
			// Parameters bind as request id, start, end.
			execute("INSERT INTO FORECASTDATAFORREPORT (REQUESTID, POLLID, INSTANCE, SLOPE, INTERCEPT) SELECT ?, POLLID, INSTANCE, regr_slope(VAL, TTIME), regr_intercept(VAL, TTIME) FROM "
					+ union(dailyTables) + " s WHERE TTIME >= ? AND TTIME <= ? GROUP BY POLLID, INSTANCE",
					metaData.getRequestId(), params.time.startTime, params.time.endTime);
		}
		return tempArchiveTable;
	}
}
