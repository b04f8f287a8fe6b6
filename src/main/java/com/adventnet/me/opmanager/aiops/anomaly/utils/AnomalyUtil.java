/*
 * Reads the Anomaly table, joined with ManagedObject, OpManagerObject and the group and view
 * membership tables, and returns lists of maps keyed by the query aliases. getTimeRange turns a
 * period name into epoch-millisecond bounds, which callers pass to the query methods. The group
 * methods reuse getAllDevicesWithAnomalies with a group MOID, and the device methods reuse
 * getAnomalies for the rows of single anomalies. Asking for an unknown device or group throws
 * IllegalArgumentException with the localized invalid-value message.
 */
package com.adventnet.me.opmanager.aiops.anomaly.utils;

import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Anomalies: values of a device's monitors that fell outside their expected band (table Anomaly),
 * by device and by logical group, within a time range.
 */
public class AnomalyUtil {

	private static final AnomalyUtil INSTANCE = new AnomalyUtil();
	private static final long HOUR = 3600 * 1000L;
	/**
	 * The quoted aliases fix map keys such as displayName exactly as written, and several methods
	 * share them. getAnomalyDataForGroup selects without aliases, so it reads lower-case keys such
	 * as displayname.
	 */
	private static final String DEVICE_COLUMNS = "mo.MOID AS \"moid\", mo.NAME AS \"name\", mo.DISPLAYNAME AS \"displayName\", mo.TYPE AS \"type\", opm.CATEGORY AS \"category\"";

	public static AnomalyUtil getInstance() {
		return INSTANCE;
	}

	/** startTime and endTime (epoch ms, as text) of the request's period and fromTime/toTime. */
	public Properties parseTimeFilterFromRequest(HttpServletRequest request) {
		return getTimeRange(request.getParameter("period"), request.getParameter("fromTime"), request.getParameter("toTime"));
	}

	/**
	 * startTime and endTime of a period: last24hours (also when none is given), today, yesterday,
	 * last7days, last30days, or custom with fromTime and toTime in epoch ms.
	 */
	public Properties getTimeRange(String period, String fromTime, String toTime) {
		long now = System.currentTimeMillis();
		// Midnight at the start of the current day in the server's default zone; the today and
		// yesterday periods are measured from it.
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		long[] range;
		switch (period == null ? "last24hours" : period) {
		case "last24hours":
			range = new long[] {now - 24 * HOUR, now};
			break;
		case "today":
			range = new long[] {today, now};
			break;
		case "yesterday":
			// Yesterday ends one millisecond before midnight. A value stamped exactly at midnight
			// therefore falls only in today, even though BETWEEN includes both ends.
			range = new long[] {today - 24 * HOUR, today - 1};
			break;
		case "last7days":
			range = new long[] {now - 7 * 24 * HOUR, now};
			break;
		case "last30days":
			range = new long[] {now - 30 * 24 * HOUR, now};
			break;
		case "custom":
			// Custom needs both bounds. A missing or non-numeric bound makes Long.parseLong throw
			// NumberFormatException instead of producing the invalid-period error.
			range = new long[] {Long.parseLong(fromTime), Long.parseLong(toTime)};
			break;
		default:
			// Period names are matched exactly and case-sensitively, so a name such as Today ends
			// up here.
			throw new IllegalArgumentException(MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "period"));
		}
		Properties times = new Properties();
		times.setProperty("startTime", String.valueOf(range[0]));
		times.setProperty("endTime", String.valueOf(range[1]));
		return times;
	}

	/**
	 * The devices with anomalies in the range, most anomalies first, each with anomalyCount,
	 * lastAnomalyTime and its metrics; only managed ones unless includeUnmanaged, each with its
	 * anomalies when includeAnomalies. A category id, business view id or group MOID narrows the
	 * devices.
	 */
	public List<Map<String, Object>> getAllDevicesWithAnomalies(long startTime, long endTime, boolean includeUnmanaged, boolean includeAnomalies, Long categoryId, Long bvId, Long groupId)
			throws SQLException {
		// Each optional filter binds its id twice: once for the IS NULL test, which turns the
		// filter off when the id is null, and once for the comparison. The ::bigint cast gives a
		// null parameter a type. includeUnmanaged true makes (? OR mo.MANAGED) true for every row.
		// COUNT(*) counts anomaly rows per device, and string_agg DISTINCT lists each metric once.
		List<Map<String, Object>> devices = DBQueryUtil.query("SELECT " + DEVICE_COLUMNS + ", COUNT(*) AS \"anomalyCount\", MAX(an.TTIME) AS \"lastAnomalyTime\","
				+ " string_agg(DISTINCT an.METRIC, ', ') AS \"metrics\" FROM Anomaly an INNER JOIN ManagedObject mo ON mo.MOID = an.MOID LEFT JOIN OpManagerObject opm ON opm.NAME = mo.NAME"
				+ " WHERE an.TTIME BETWEEN ? AND ? AND (? OR mo.MANAGED)"
				+ " AND (?::bigint IS NULL OR opm.CATEGORY = (SELECT NAME FROM Category WHERE CATEGORYID = ?))"
				+ " AND (?::bigint IS NULL OR mo.MOID IN (SELECT MOID FROM BusinessViewMembers WHERE BVID = ?))"
				+ " AND (?::bigint IS NULL OR mo.MOID IN (SELECT MEMBERID FROM LogicalGroupMembers WHERE GROUPID = ?))"
				+ " GROUP BY mo.MOID, mo.NAME, mo.DISPLAYNAME, mo.TYPE, opm.CATEGORY ORDER BY \"anomalyCount\" DESC, mo.DISPLAYNAME",
				startTime, endTime, includeUnmanaged, categoryId, categoryId, bvId, bvId, groupId, groupId);
		if (includeAnomalies) {
			for (Map<String, Object> device : devices) {
				// Runs one more query per device over the same range to attach that device's rows.
				device.put("anomalies", getAnomalies((Long) device.get("moid"), startTime, endTime));
			}
		}
		return devices;
	}

	/** The groups whose members had anomalies in the range, with anomalousDevices and anomalyCount; with their devices when includeDevices. */
	public List<Map<String, Object>> getAllGroupsWithAnomalies(long startTime, long endTime, boolean includeUnmanaged, boolean includeDevices) throws SQLException {
		// anomalousDevices counts distinct members that had anomalies, while anomalyCount counts
		// all their anomaly rows, so a device in two groups counts in both. Every join is inner,
		// so groups with no anomalous members in the range do not appear.
		List<Map<String, Object>> groups = DBQueryUtil.query("SELECT g.MOID AS \"moid\", g.NAME AS \"groupName\", g.DISPLAYNAME AS \"displayName\", COUNT(DISTINCT an.MOID) AS \"anomalousDevices\","
				+ " COUNT(*) AS \"anomalyCount\" FROM LogicalGroup lg INNER JOIN ManagedObject g ON g.NAME = lg.NAME INNER JOIN LogicalGroupMembers m ON m.GROUPID = g.MOID"
				+ " INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN Anomaly an ON an.MOID = mo.MOID WHERE an.TTIME BETWEEN ? AND ? AND (? OR mo.MANAGED)"
				+ " GROUP BY g.MOID, g.NAME, g.DISPLAYNAME ORDER BY \"anomalyCount\" DESC, g.DISPLAYNAME", startTime, endTime, includeUnmanaged);
		if (includeDevices) {
			for (Map<String, Object> group : groups) {
				// Each group's device list uses the same range and managed filter, narrowed to the
				// group's MOID, and leaves out the rows of single anomalies.
				group.put("devices", getAllDevicesWithAnomalies(startTime, endTime, includeUnmanaged, false, null, null, (Long) group.get("moid")));
			}
		}
		return groups;
	}

	/** The device with its anomalies in the range, anomalyCount and the count per metric. */
	public Map getAnomalyDataForDevice(long moid, long startTime, long endTime) throws SQLException {
		// The device is read whether or not it has anomalies, so a known device with a quiet range
		// still returns anomalyCount 0.
		List<Map<String, Object>> devices = DBQueryUtil.query("SELECT " + DEVICE_COLUMNS + " FROM ManagedObject mo LEFT JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE mo.MOID = ?", moid);
		if (devices.isEmpty()) {
			throw new IllegalArgumentException(MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "moid"));
		}
		Map<String, Object> device = devices.get(0);
		List<Map<String, Object>> anomalies = getAnomalies(moid, startTime, endTime);
		Map<String, Integer> byMetric = new LinkedHashMap<>();
		// Counts per metric, in order of first appearance in the newest-first list; rows cpu, mem,
		// cpu give {cpu: 2, mem: 1}.
		anomalies.forEach(anomaly -> byMetric.merge((String) anomaly.get("metric"), 1, Integer::sum));
		device.put("anomalyCount", anomalies.size());
		device.put("byMetric", byMetric);
		device.put("anomalies", anomalies);
		return device;
	}

	/** The group with its members' anomalies in the range, device by device. */
	public Map getAnomalyDataForGroup(String groupName, long startTime, long endTime) throws SQLException {
		List<Map<String, Object>> groups = DBQueryUtil.query("SELECT g.MOID, g.DISPLAYNAME FROM ManagedObject g INNER JOIN LogicalGroup lg ON lg.NAME = g.NAME WHERE g.NAME = ?", groupName);
		if (groups.isEmpty()) {
			throw new IllegalArgumentException(MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "groupName"));
		}
		// Unmanaged members are always left out here, and each device carries its anomaly rows.
		List<Map<String, Object>> devices = getAllDevicesWithAnomalies(startTime, endTime, false, true, null, null, (Long) groups.get(0).get("moid"));
		Map<String, Object> group = new HashMap<>();
		group.put("groupName", groupName);
		group.put("displayName", groups.get(0).get("displayname"));
		// Sums the devices' COUNT(*) values, so the total equals the anomaly rows of the group's
		// managed members in the range.
		group.put("anomalyCount", devices.stream().mapToLong(device -> (Long) device.get("anomalyCount")).sum());
		group.put("devices", devices);
		return group;
	}

	/** The device's anomalies in the range, newest first, with the deviation from the expected value in percent. */
	private List<Map<String, Object>> getAnomalies(long moid, long startTime, long endTime) throws SQLException {
		// deviation is 100 × (actual − expected) / |expected|, to one decimal: expected 100 with
		// actual 150 gives 50.0, and with actual 80 gives −20.0. NULLIF turns an expected value of
		// 0 into null, so the deviation is null instead of a division error.
		return DBQueryUtil.query("SELECT METRIC AS \"metric\", INSTANCE AS \"instance\", TTIME AS \"time\", ACTUALVALUE AS \"actualValue\", EXPECTEDVALUE AS \"expectedValue\","
				+ " LOWERBOUND AS \"lowerBound\", UPPERBOUND AS \"upperBound\", ROUND(CAST(100 * (ACTUALVALUE - EXPECTEDVALUE) / NULLIF(ABS(EXPECTEDVALUE), 0) AS NUMERIC), 1) AS \"deviation\""
				+ " FROM Anomaly WHERE MOID = ? AND TTIME BETWEEN ? AND ? ORDER BY TTIME DESC", moid, startTime, endTime);
	}
}
