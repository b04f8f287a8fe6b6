package com.adventnet.me.opmanager.server.dynamictables;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The token usage of the AI calls: one PlatformAIUsageStats row per answered call, and the totals
 * per vendor, model and operation.
 */
public class PlatformAIUsageHandler {

	private static final PlatformAIUsageHandler INSTANCE = new PlatformAIUsageHandler();

	public static PlatformAIUsageHandler getInstance() {
		return INSTANCE;
	}

	/** Stores the token counts of one call; props carry operation (a message key), ai_vendor and ai_model. */
	public void addAIUsageStatsRow(int promptTokens, int completionTokens, int totalTokens, Properties props) throws DataAccessException {
		Row row = new Row("PlatformAIUsageStats");
		row.set("TIME", System.currentTimeMillis());
		row.set("OPERATION", props.getProperty("operation"));
		row.set("AIVENDOR", props.getProperty("ai_vendor"));
		row.set("AIMODEL", props.getProperty("ai_model"));
		row.set("PROMPTTOKENS", promptTokens);
		row.set("COMPLETIONTOKENS", completionTokens);
		row.set("TOTALTOKENS", totalTokens);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.add(dataObject);
	}

	/** Per vendor, model and operation: the number of calls, the token sums and the time of the last call. */
	public List<Map<String, Object>> getAIUsageStats() throws SQLException {
		List<Map<String, Object>> stats = new ArrayList<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT AIVENDOR, AIMODEL, OPERATION, COUNT(*), SUM(PROMPTTOKENS), SUM(COMPLETIONTOKENS), SUM(TOTALTOKENS), MAX(TIME)"
					+ " FROM PlatformAIUsageStats GROUP BY AIVENDOR, AIMODEL, OPERATION ORDER BY AIVENDOR, AIMODEL, OPERATION"); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("aiVendor", rs.getString(1));
					row.put("aiModel", rs.getString(2));
					row.put("operation", NmsUtil.GetString(rs.getString(3)));
					row.put("requests", rs.getLong(4));
					row.put("promptTokens", rs.getLong(5));
					row.put("completionTokens", rs.getLong(6));
					row.put("totalTokens", rs.getLong(7));
					row.put("lastUsed", rs.getLong(8));
					stats.add(row);
				}
			}
		}
		return stats;
	}
}
