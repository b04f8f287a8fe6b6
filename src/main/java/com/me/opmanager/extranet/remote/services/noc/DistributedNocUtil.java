package com.me.opmanager.extranet.remote.services.noc;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM ManagedObject WHERE NAME = ? AND TYPE = 'Region' AND MANAGED AND STATUS <> 1")) {
				ps.setString(1, probeName);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next();
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the status of probe " + probeName, e);
			}
		}
	}

	/** The address of each probe that has one, by probe name. */
	public Map<String, String> getProbeURLs() {
		Map<String, String> urls = new LinkedHashMap<>();
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT mo.NAME, rsi.URL FROM ManagedObject mo INNER JOIN RegionalServerInfo rsi ON mo.NAME = rsi.NAME WHERE mo.TYPE = 'Region' AND rsi.URL IS NOT NULL");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					urls.put(rs.getString(1), rs.getString(2));
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the addresses of the probes", e);
			}
		}
		return urls;
	}
}
