package com.me.opmanager.extranet.remote.services.noc;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A central server's view of its probes: each probe is a ManagedObject of type Region.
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
}
