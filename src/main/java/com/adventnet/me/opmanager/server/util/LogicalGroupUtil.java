/*
 * Reads logical groups: nested group ids through a recursive query, member MOIDs filtered to
 * devices or interfaces, and a JSON health summary of one group. Every read goes to the database
 * on each call. SQL failures become IllegalStateException, except in getGroupSummary, which passes
 * SQLException on. MEMBER_NAMES is a subquery of a group's member names, shared by the event
 * queries; it binds the group id as its only parameter.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logical groups: a group is a ManagedObject of type "LogicalGroup" with a LogicalGroup row (its
 * group type) and one LogicalGroupMembers row per member MOID. A member may itself be a group.
 */
public class LogicalGroupUtil {

	private static final LogicalGroupUtil INSTANCE = new LogicalGroupUtil();
	private static final long TREND_DAYS = 14;
	private static final String MEMBER_NAMES = "(SELECT mo.NAME FROM LogicalGroupMembers m INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID WHERE m.GROUPID = ?)";

	public static LogicalGroupUtil getInstance() {
		return INSTANCE;
	}

	/** The group's id and the ids of the interface groups nested in it, separated by commas. */
	public String getInterfaceLogicalGroupChildGroups(long groupId) {
		return getChildGroups(groupId, "interface");
	}

	/** The group's id and the ids of the device groups nested in it, separated by commas. */
	public String getLogicalGroupChildGroups(long groupId) {
		return getChildGroups(groupId, "device");
	}

	/**
	 * Starts from the given id, whatever its type, and follows LogicalGroupMembers downward,
	 * keeping a member only if it is a group of the given type. UNION drops repeats, so cyclic
	 * nesting ends. For group 5 holding interface group 8, which holds group 9, the interface call
	 * returns 5, 8 and 9 comma-joined, in an order the query does not fix.
	 */
	private String getChildGroups(long groupId, String groupType) {
		try {
			return (String) DBQueryUtil.getFirstValue("WITH RECURSIVE child(ID) AS (SELECT CAST(? AS BIGINT) UNION SELECT m.MEMBERID FROM LogicalGroupMembers m "
					+ "INNER JOIN child ON m.GROUPID = child.ID INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME "
					+ "WHERE lg.GROUPTYPE = ?) SELECT string_agg(CAST(ID AS VARCHAR), ',') FROM child", groupId, groupType);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the child groups of " + groupId, e);
		}
	}

	/** The device members (isDeviceGroup) or interface members of the groups. */
	public Collection<Long> getMoidsForLogicalGroup(List<String> groupIds, boolean isDeviceGroup) {
		List<Long> moids = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			// Joining OpManagerObject or SNMPInterface by name keeps only members of that kind;
			// DISTINCT drops members shared by several groups.
			try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT m.MEMBERID FROM LogicalGroupMembers m INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN "
					+ (isDeviceGroup ? "OpManagerObject" : "SNMPInterface") + " t ON t.NAME = mo.NAME WHERE m.GROUPID = ANY(?) ORDER BY m.MEMBERID")) {
				// Ids arrive as text and are parsed with Long.valueOf, so a non-numeric id throws
				// NumberFormatException before the query runs.
				ps.setArray(1, connection.createArrayOf("bigint", groupIds.stream().map(Long::valueOf).toArray()));
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						moids.add(rs.getLong(1));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the members of groups " + groupIds, e);
			}
		}
		return moids;
	}

	/**
	 * The group's health for an AI summary: its members with their status and active alarm count,
	 * how many members are in each status, the members' events per day over the last 14 days and
	 * the alarm types that recurred in that time.
	 */
	public JSONObject getGroupSummary(String groupName) throws SQLException {
		List<Map<String, Object>> groups = DBQueryUtil.query("SELECT mo.MOID, mo.DISPLAYNAME, lg.GROUPTYPE FROM ManagedObject mo INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME WHERE mo.NAME = ?", groupName);
		if (groups.isEmpty()) {
			// An unknown group name is reported with the localized invalid-parameter message,
			// naming groupName.
			throw new IllegalArgumentException(MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), "groupName"));
		}
		// The code reads result keys in lower case, and the first matching row is used.
		Long groupId = (Long) groups.get(0).get("moid");
		JSONArray members = new JSONArray();
		Map<String, Integer> health = new LinkedHashMap<>();
		// Active alarms counts the member's Alert rows whose SEVERITY is not 5.
		for (Map<String, Object> member : DBQueryUtil.query("SELECT mo.DISPLAYNAME, mo.TYPE, mo.STATUS, (SELECT COUNT(*) FROM Alert a WHERE a.SOURCE = mo.NAME AND a.SEVERITY <> 5) AS ALARMS"
				+ " FROM LogicalGroupMembers m INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID WHERE m.GROUPID = ? ORDER BY mo.DISPLAYNAME", groupId)) {
			String status = EventMgr.emgr.getSeverityName((Integer) member.get("status"));
			// Counts members per severity name in first-seen order, which follows the display-name
			// sort.
			health.merge(status, 1, Integer::sum);
			members.put(new JSONObject().put("Device Name", member.get("displayname")).put("Type", member.get("type")).put("Status", status).put("Active Alarms", member.get("alarms")));
		}
		// 14 days back from now in ms: 14 * 86,400,000 = 1,209,600,000. The arithmetic is done in
		// long because TREND_DAYS is long.
		long since = System.currentTimeMillis() - TREND_DAYS * 24 * 3600 * 1000;
		JSONObject trend = new JSONObject();
		// Days are formatted from TTIME in the database session's time zone; days with no events
		// are absent rather than zero.
		for (Map<String, Object> day : DBQueryUtil.query("SELECT to_char(to_timestamp(TTIME / 1000), 'YYYY-MM-DD') AS DAY, COUNT(*) AS EVENTS FROM Event WHERE SOURCE IN " + MEMBER_NAMES
				+ " AND TTIME >= ? GROUP BY DAY ORDER BY DAY", groupId, since)) {
			trend.put((String) day.get("day"), day.get("events"));
		}
		JSONObject recurring = new JSONObject();
		// An alarm type is the ALARMCODE, or the TEXT when the code is null. Only types seen more
		// than once count, and at most the ten most frequent are kept.
		for (Map<String, Object> type : DBQueryUtil.query("SELECT COALESCE(ALARMCODE, TEXT) AS ALARMTYPE, COUNT(*) AS EVENTS FROM Event WHERE SOURCE IN " + MEMBER_NAMES
				+ " AND TTIME >= ? GROUP BY ALARMTYPE HAVING COUNT(*) > 1 ORDER BY EVENTS DESC LIMIT 10", groupId, since)) {
			recurring.put((String) type.get("alarmtype"), type.get("events"));
		}
		// Total Devices counts every member row, whatever its type.
		return new JSONObject().put("Group Name", groups.get(0).get("displayname")).put("Group Type", groups.get(0).get("grouptype")).put("Total Devices", members.length())
				.put("Device Health Distribution", health).put("Devices", members).put("Events per Day (last 14 days)", trend).put("Recurring Alarm Types", recurring);
	}
}
