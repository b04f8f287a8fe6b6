/*
 * Reads group details and memberships from the database through DBQueryUtil on every call and
 * keeps nothing between calls. getObject builds one group's Properties together with its member
 * list, and getGroupsOfMember goes the other way, from a member to its groups.
 */
package com.adventnet.me.opmanager.server.util;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Logical groups as the alarm profiles read them, from the LogicalGroup, LogicalGroupMembers and
 * ManagedObject tables.
 */
public class OpmanagerLogicalGroupCache {

	private static final OpmanagerLogicalGroupCache INSTANCE = new OpmanagerLogicalGroupCache();

	public static OpmanagerLogicalGroupCache getInstance() {
		return INSTANCE;
	}

	/**
	 * The group's Properties: groupName, displayName, groupType (device, interface, ipsla or
	 * apmmonitors) and, under the group type, the ArrayList of its members' MOIDs; null when the
	 * MOID is not a group.
	 */
	public Object getObject(Long groupMoid) {
		try {
			// The group row is matched to its ManagedObject by NAME. A missing display name falls
			// back to the name, and only the first row is used.
			List<Object[]> groups = DBQueryUtil.getRows("SELECT mo.NAME, COALESCE(mo.DISPLAYNAME, mo.NAME), lg.GROUPTYPE FROM ManagedObject mo "
					+ "INNER JOIN LogicalGroup lg ON lg.NAME = mo.NAME WHERE mo.MOID = ?", groupMoid);
			if (groups.isEmpty()) {
				return null;
			}
			Object[] group = groups.get(0);
			Properties props = new Properties();
			props.setProperty("groupName", (String) group[0]);
			props.setProperty("displayName", (String) group[1]);
			props.setProperty("groupType", (String) group[2]);
			// The member list is stored with put under the group type text, such as the key
			// device, so it has to be read with get, because getProperty sees only String values.
			props.put(group[2], new ArrayList<>(DBQueryUtil.getColumnValues("SELECT MEMBERID FROM LogicalGroupMembers WHERE GROUPID = ? ORDER BY MEMBERID", groupMoid)));
			return props;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the group " + groupMoid, e);
		}
	}

	/** The MOIDs of the groups the object is a member of. */
	public List<Object> getGroupsOfMember(Long memberMoid) throws SQLException {
		return DBQueryUtil.getColumnValues("SELECT GROUPID FROM LogicalGroupMembers WHERE MEMBERID = ?", memberMoid);
	}
}
