package com.adventnet.me.opmanager.aiops;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The AIOps features' per-user settings.
 */
public class AIOpsUtil {

	private static final AIOpsUtil INSTANCE = new AIOpsUtil();

	public static AIOpsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the user may see event-correlation problems: the user's EVENTCORRELATIONACCESS flag
	 * in table Users; false for an unknown user (such as -1, no request).
	 */
	public boolean isEventCorrelationAccessAllowed(long userId) {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT EVENTCORRELATIONACCESS FROM Users WHERE USERID = ?")) {
				ps.setLong(1, userId);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() && rs.getBoolean(1);
				}
			} catch (SQLException e) {
				OpManagerLogger.printErr(1, "Cannot read the event correlation access of user " + userId, e);
				return false;
			}
		}
	}
}
