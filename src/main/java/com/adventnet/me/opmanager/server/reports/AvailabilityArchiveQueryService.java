/*
 * Copies the availability rows of a report's range into AVAILDATAFORREPORTS, taking the range from
 * the availability time query built from the report's params.
 */
package com.adventnet.me.opmanager.server.reports;

import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;

import java.sql.SQLException;

/**
 * Copies the availability rows of the report's range, aligned to the tables' hours or days, into
 * AVAILDATAFORREPORTS.
 */
public class AvailabilityArchiveQueryService extends TempArchiveQueryService {

	public AvailabilityArchiveQueryService(QueryMetaData metaData) {
		super(metaData, "AVAILDATAFORREPORTS");
	}

	@Override
	public String startTempArchiveProcess() throws SQLException {
		TimeObject range = AvailRepGenerator.getInstance().constructTimeQuery(metaData.getReportParams());
		// The last copyRows argument is true unless the first source table's name contains
		// "hourly" in any case. Only that first table is checked, so the list must not be empty.
		return copyRows("COLLECTIONTIME", range.startTime.getTime(), range.endTime.getTime(), false,
				!metaData.getDynamicTablesList().get(0).toLowerCase().contains("hourly"));
	}
}
