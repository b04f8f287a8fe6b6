package com.me.opmanager.server.cache;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks devices up by MOID in the ManagedObject and OpManagerObject tables.
 */
public class DeviceCacheHandler {

	private static final DeviceCacheHandler INSTANCE = new DeviceCacheHandler();

	public static DeviceCacheHandler getInstance() {
		return INSTANCE;
	}

	/** The device with that MOID, or null when there is none. */
	public DeviceCache getDevice(Long moid) {
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT mo.NAME, mo.DISPLAYNAME, opm.CATEGORY, mo.TYPE FROM ManagedObject mo INNER JOIN OpManagerObject opm ON mo.NAME = opm.NAME WHERE mo.MOID = ?")) {
				ps.setLong(1, moid);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? new DeviceCache(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
				}
			} catch (SQLException e) {
				throw new IllegalStateException("Cannot read the device " + moid, e);
			}
		}
	}
}
