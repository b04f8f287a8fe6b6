/*
 * Archives one IP SLA table by copying its rows for the report range unchanged, filtered on
 * COLLECTIONTIME as timestamps.
 */
package com.adventnet.me.opmanager.server.reports;

import java.sql.SQLException;

/**
 * Copies the rows of one IP SLA (VoIP or WAN round-trip) table of the range into
 * &lt;kind&gt;ForReports, the kind being the table's name without Hourly or Daily.
 */
public class VoipWanRttDataArchiveQueryService extends TempArchiveQueryService {

	public VoipWanRttDataArchiveQueryService(QueryMetaData metaData) {
		// The first dynamic table names the kind: VOIPJitterHourly gives VOIPJitterForReports. A
		// name without either suffix is kept whole.
		super(metaData, metaData.getDynamicTablesList().get(0).replaceAll("(Hourly|Daily)$", "") + "ForReports");
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		ReportParams params = metaData.getReportParams();
		return copyRows("COLLECTIONTIME", params.time.startTime, params.time.endTime, false, false);
	}
}
