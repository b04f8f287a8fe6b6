/*
 * Gives one shared instance whose close helper frees JDBC resources without throwing, and logs a
 * failure to close as a warning instead.
 */
package com.adventnet.me.opmanager.server.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database helpers.
 */
public class OpManagerDBUtil {

	private static final OpManagerDBUtil INSTANCE = new OpManagerDBUtil();
	private static final Logger LOGGER = Logger.getLogger(OpManagerDBUtil.class.getName());

	public static OpManagerDBUtil getInstance() {
		return INSTANCE;
	}

	/** Closes both, either of which may be null; a failure to close is only logged. */
	public void closeResultSetAndPreparedStmt(ResultSet rs, PreparedStatement ps) {
		try {
			// The result set is closed before the statement it came from, and a null for either
			// one is skipped.
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot close the statement", e);
		}
	}
}
