/*
 * Copies the process statistics of the report's range into STATSDATAProcessStatistics.
 */
package com.adventnet.me.opmanager.server.reports;

import java.sql.SQLException;

/**
 * Copies the process statistics of the report's range into STATSDATAProcessStatistics.
 */
public class ProcessDataArchivingQueryService extends TempArchiveQueryService {

	public ProcessDataArchivingQueryService(QueryMetaData metaData) {
		super(metaData, "STATSDATAProcessStatistics");
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		ReportParams params = metaData.getReportParams();
		// TTIME is the stats tables' epoch-millisecond column. The fourth argument is true here,
		// where the copies on timestamp COLLECTIONTIME columns pass false.
		return copyRows("TTIME", params.time.startTime, params.time.endTime, true, false);
	}
}
