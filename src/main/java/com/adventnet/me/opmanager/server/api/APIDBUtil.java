/*
 * Keeps one row per feature key, holding a use count and the last use time in milliseconds.
 */
package com.adventnet.me.opmanager.server.api;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;

/**
 * Database work of the API layer: how often each feature was used (table FeatureUsage).
 */
public class APIDBUtil {

	private static final APIDBUtil INSTANCE = new APIDBUtil();

	public static APIDBUtil getInstance() {
		return INSTANCE;
	}

	/** Counts one use of the feature. */
	public void updateMETrackFeatureDetails(String featureKey) throws SQLException {
		// This is an upsert: the first use inserts a count of 1, and each later use adds 1 and
		// takes the new time from EXCLUDED; ON CONFLICT needs a unique key on FEATUREKEY.
		DBQueryUtil.update("INSERT INTO FeatureUsage (FEATUREKEY, USECOUNT, LASTUSED) VALUES (?, 1, ?)"
				+ " ON CONFLICT (FEATUREKEY) DO UPDATE SET USECOUNT = FeatureUsage.USECOUNT + 1, LASTUSED = EXCLUDED.LASTUSED", featureKey, System.currentTimeMillis());
	}
}
