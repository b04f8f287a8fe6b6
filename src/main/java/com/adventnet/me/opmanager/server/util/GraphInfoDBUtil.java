/*
 * Reads which monitor names belong to each performance group, using one array-bound query on
 * PolledData.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performance monitor groups: a group is the GROUPNAME of its monitors' PolledData rows.
 */
public class GraphInfoDBUtil {

	private static final GraphInfoDBUtil INSTANCE = new GraphInfoDBUtil();

	public static GraphInfoDBUtil getInstance() {
		return INSTANCE;
	}

	/** Group to the distinct monitor (policy) names of its PolledData rows. */
	public Map<String, List<String>> getPolicyNamesForPerfGroupsIds(List perfGroupIds) throws SQLException {
		Map<String, List<String>> policies = new HashMap<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		// Locking the connection keeps other threads that lock it from using it during the query.
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(
					"SELECT DISTINCT GROUPNAME, POLICYNAME FROM PolledData WHERE GROUPNAME = ANY(?) AND POLICYNAME IS NOT NULL ORDER BY GROUPNAME, POLICYNAME")) {
				// Ids of any type become text through String.valueOf and are bound as one varchar
				// array for = ANY.
				ps.setArray(1, connection.createArrayOf("varchar", perfGroupIds.stream().map(String::valueOf).toArray()));
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Rows arrive sorted and distinct, so each group's list is in name order
						// without repeats. Groups with no named monitor, and an empty id list,
						// leave no entry.
						policies.computeIfAbsent(rs.getString(1), key -> new ArrayList<>()).add(rs.getString(2));
					}
				}
			}
		}
		return policies;
	}
}
