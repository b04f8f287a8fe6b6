/*
 * Lists the names of all business views through MODBUtil, using one shared instance.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.SQLException;
import java.util.List;

/**
 * Business views: topology objects of type BusinessView.
 */
public class BusinessViewDBUtil {

	private static final BusinessViewDBUtil INSTANCE = new BusinessViewDBUtil();

	public static BusinessViewDBUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Database errors reach the caller as SQLException.
	 */
	public List<String> getAllBusinessView() throws SQLException {
		return MODBUtil.getInstance().getNamesOfType("BusinessView");
	}
}
