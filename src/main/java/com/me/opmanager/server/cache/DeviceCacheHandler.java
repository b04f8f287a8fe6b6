/*
 * Builds a DeviceCache from the database on each call; nothing is kept between calls, and a read
 * failure is rethrown unchecked.
 */
package com.me.opmanager.server.cache;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.List;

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
		try {
			// The inner join means a device with no OpManagerObject row is not found and gives
			// null; with several rows, only the first is used.
			List<Object[]> devices = DBQueryUtil.getRows("SELECT mo.NAME, mo.DISPLAYNAME, opm.CATEGORY, mo.TYPE FROM ManagedObject mo INNER JOIN OpManagerObject opm ON mo.NAME = opm.NAME WHERE mo.MOID = ?", moid);
			if (devices.isEmpty()) {
				return null;
			}
			Object[] device = devices.get(0);
			return new DeviceCache((String) device[0], (String) device[1], (String) device[2], (String) device[3]);
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the device " + moid, e);
		}
	}
}
