/*
 * Stand-in for the framework's data store of the poll engine (not served by any registry): writes
 * the collected values to the raw table of the day they were polled (ReportUtil's
 * STATSDATA<month>_<day>_<year>), one row per value: the polled data's ID, the time, the value
 * and the instance.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StoreData {

	public StoreData(CollectedInfo colInfo) throws SQLException {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			for (CollectedInfo.Value value : colInfo.values) {
				String table = ReportUtil.getInstance().getRawTableName(value.time);
				ReportUtil.getInstance().createRawTable(table);
				try (PreparedStatement ps = connection.prepareStatement("INSERT INTO " + table + " (POLLID, TTIME, VAL, INSTANCE) VALUES (?, ?, ?, ?)")) {
					ps.setLong(1, value.pd.getId());
					ps.setLong(2, value.time);
					ps.setDouble(3, value.value);
					ps.setString(4, value.instance == null ? "" : value.instance);
					ps.executeUpdate();
				}
			}
		}
		colInfo.values.clear();
	}
}
