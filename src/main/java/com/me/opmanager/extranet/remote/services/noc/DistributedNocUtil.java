/*
 * Reads a central server's probe records from its database; each SQL failure is rethrown as an
 * unchecked IllegalStateException.
 */
package com.me.opmanager.extranet.remote.services.noc;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A central server's view of its probes: each probe is a ManagedObject of type Region, with its
 * address (the URL of its web server) in RegionalServerInfo.
 */
public class DistributedNocUtil {

	private static final DistributedNocUtil INSTANCE = new DistributedNocUtil();

	public static DistributedNocUtil getInstance() {
		return INSTANCE;
	}

	/** True when the probe is known, managed and not in critical (down) status. */
	public boolean isProbeUp(String probeName) {
		try {
			return DBQueryUtil.getFirstValue("SELECT 1 FROM ManagedObject WHERE NAME = ? AND TYPE = 'Region' AND MANAGED AND STATUS <> 1", probeName) != null;
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the status of probe " + probeName, e);
		}
	}

	/** The address of each probe that has one, by probe name. */
	public Map<String, String> getProbeURLs() {
		// A LinkedHashMap keeps the order the rows come in; with no ORDER BY that is the
		// database's order, and a name met twice keeps its last URL.
		Map<String, String> urls = new LinkedHashMap<>();
		try {
			// The inner join leaves out probes with no RegionalServerInfo row, and rows whose URL
			// is null are filtered out too; with none left the map is empty.
			for (Object[] row : DBQueryUtil.getRows("SELECT mo.NAME, rsi.URL FROM ManagedObject mo INNER JOIN RegionalServerInfo rsi ON mo.NAME = rsi.NAME WHERE mo.TYPE = 'Region' AND rsi.URL IS NOT NULL")) {
				urls.put((String) row[0], (String) row[1]);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the addresses of the probes", e);
		}
		return urls;
	}
}
