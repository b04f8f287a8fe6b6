/*
 * Wraps a central server's QueryMetaData so a probe's ReportsArchiver can be built from it.
 * OnDemandReportUtil.answerCentralRequest makes one per archiver, including a separate one for the
 * percentile data.
 */
package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import com.adventnet.me.opmanager.server.reports.QueryMetaData;

/**
 * A probe's side of a central server's on-demand report request: central's query metadata.
 */
public class OnDemandReportBuilder {

	private final QueryMetaData queryMetaData;

	public OnDemandReportBuilder(QueryMetaData queryMetaData) {
		this.queryMetaData = queryMetaData;
	}

	public QueryMetaData getQueryMetaData() {
		return queryMetaData;
	}
}
