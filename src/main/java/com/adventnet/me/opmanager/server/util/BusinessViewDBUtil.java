package com.adventnet.me.opmanager.server.util;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Business views: topology objects of type BusinessView.
 */
public class BusinessViewDBUtil {

	private static final BusinessViewDBUtil INSTANCE = new BusinessViewDBUtil();

	public static BusinessViewDBUtil getInstance() {
		return INSTANCE;
	}

	public List<String> getAllBusinessView() throws SQLException {
		List<String> names = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT NAME FROM ManagedObject WHERE TYPE = 'BusinessView' ORDER BY NAME");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		return names;
	}
}
