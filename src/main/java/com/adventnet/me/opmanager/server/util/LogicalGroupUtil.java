package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Logical groups: a group is a ManagedObject of type "LogicalGroup" with a LogicalGroup row (its
 * group type) and one LogicalGroupMembers row per member MOID. A member may itself be a group.
 */
public class LogicalGroupUtil {

	private static final LogicalGroupUtil INSTANCE = new LogicalGroupUtil();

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

	private String getChildGroups(long groupId, String groupType) {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("WITH RECURSIVE child(ID) AS (SELECT CAST(? AS BIGINT) UNION SELECT m.MEMBERID FROM LogicalGroupMembers m "
					+ "INNER JOIN child ON m.GROUPID = child.ID INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME "
					+ "WHERE lg.GROUPTYPE = ?) SELECT string_agg(CAST(ID AS VARCHAR), ',') FROM child")) {
				ps.setLong(1, groupId);
				ps.setString(2, groupType);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getString(1);
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the child groups of " + groupId, e);
			}
		}
	}

	/** The device members (isDeviceGroup) or interface members of the groups. */
	public Collection<Long> getMoidsForLogicalGroup(List<String> groupIds, boolean isDeviceGroup) {
		List<Long> moids = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT m.MEMBERID FROM LogicalGroupMembers m INNER JOIN ManagedObject mo ON mo.MOID = m.MEMBERID INNER JOIN "
					+ (isDeviceGroup ? "OpManagerObject" : "SNMPInterface") + " t ON t.NAME = mo.NAME WHERE m.GROUPID = ANY(?) ORDER BY m.MEMBERID")) {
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
}
