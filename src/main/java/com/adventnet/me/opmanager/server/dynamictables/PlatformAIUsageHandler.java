/*
 * Records each AI call's token counts as one PlatformAIUsageStats row stamped with the current
 * time, and sums those rows for display. The totals are grouped by vendor, model and operation,
 * and each stored operation message key is turned into its localized text before the rows are
 * returned.
 */
package com.adventnet.me.opmanager.server.dynamictables;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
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
		// TIME is in milliseconds since the epoch at the moment of storing; the latest of these
		// becomes lastUsed in the totals.
		row.set("TIME", System.currentTimeMillis());
		// A missing property stores null in its column, and such rows are grouped together under
		// null.
		row.set("OPERATION", props.getProperty("operation"));
		row.set("AIVENDOR", props.getProperty("ai_vendor"));
		row.set("AIMODEL", props.getProperty("ai_model"));
		row.set("PROMPTTOKENS", promptTokens);
		row.set("COMPLETIONTOKENS", completionTokens);
		row.set("TOTALTOKENS", totalTokens);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		// The add runs at once, and any DataAccessException reaches the caller.
		DataAccess.add(dataObject);
	}

	/** Per vendor, model and operation: the number of calls, the token sums and the time of the last call. */
	public List<Map<String, Object>> getAIUsageStats() throws SQLException {
		// Quoted aliases keep the camel-case keys that callers read; rows come sorted by vendor,
		// model, then operation.
		List<Map<String, Object>> stats = DBQueryUtil.query("SELECT AIVENDOR AS \"aiVendor\", AIMODEL AS \"aiModel\", OPERATION AS \"operation\", COUNT(*) AS \"requests\","
				+ " SUM(PROMPTTOKENS) AS \"promptTokens\", SUM(COMPLETIONTOKENS) AS \"completionTokens\", SUM(TOTALTOKENS) AS \"totalTokens\", MAX(TIME) AS \"lastUsed\""
				+ " FROM PlatformAIUsageStats GROUP BY AIVENDOR, AIMODEL, OPERATION ORDER BY AIVENDOR, AIMODEL, OPERATION");
		// The message key is replaced by its text only after grouping, so rows are grouped by key.
		stats.forEach(row -> row.put("operation", NmsUtil.GetString((String) row.get("operation"))));
		return stats;
	}
}
