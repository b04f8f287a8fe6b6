/*
 * Turns a report's time range into the availability tables to read and the range aligned to their
 * rows, returned together in a TimeObject. DynamicTableHandler chooses between hourly and daily
 * tables from the range length and the time window, and it lists the existing tables of the chosen
 * family. Alignment uses the server's default time zone, which is also the zone used to name the
 * dated tables.
 */
package com.adventnet.me.opmanager.server.availability;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.reports.ReportParams;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Availability report ranges. Availability is kept per hour in ElementAvailabilityHourly_&lt;date&gt;
 * and per day in ElementAvailabilityDaily_&lt;month&gt; (made like table ElementAvailability, a
 * row's COLLECTIONTIME being the start of its hour or day).
 */
public class AvailRepGenerator {

	private static final AvailRepGenerator INSTANCE = new AvailRepGenerator();

	public static AvailRepGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * The tables of the report's range and the range aligned to their rows: for hourly tables from
	 * the start's hour to the end's hour, for daily tables from the start's midnight to the midnight
	 * after the end (exclusive). Aligning an aligned range changes nothing.
	 */
	public TimeObject constructTimeQuery(ReportParams params) {
		boolean hourly = DynamicTableHandler.isHourlyRange(params.time.startTime, params.time.endTime, params.time.timeWindow);
		ChronoUnit unit = hourly ? ChronoUnit.HOURS : ChronoUnit.DAYS;
		// The start is truncated down in the server's time zone: an hourly range starting at 10:25
		// starts at 10:00.
		ZonedDateTime start = Instant.ofEpochMilli(params.time.startTime).atZone(ZoneId.systemDefault()).truncatedTo(unit);
		ZonedDateTime end = Instant.ofEpochMilli(params.time.endTime).atZone(ZoneId.systemDefault());
		if (hourly) {
			// Hourly ends are cut to their hour, so an end at 14:40 becomes 14:00.
			end = end.truncatedTo(unit);
		} else if (!end.equals(end.truncatedTo(unit))) {
			end = end.truncatedTo(unit).plusDays(1);
		}
		TimeObject timeObject = new TimeObject();
		timeObject.startTime = Date.from(start.toInstant());
		timeObject.endTime = Date.from(end.toInstant());
		// Tables are looked up from the unaligned times; for daily tables, getTables starts at the
		// first day of the month anyway.
		timeObject.tablesList = DynamicTableHandler.getInstance().getTables(hourly ? "ElementAvailabilityHourly" : "ElementAvailabilityDaily",
				params.time.startTime, params.time.endTime);
		return timeObject;
	}
}
