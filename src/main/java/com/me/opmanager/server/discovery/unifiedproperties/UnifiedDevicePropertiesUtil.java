package com.me.opmanager.server.discovery.unifiedproperties;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.List;
import java.util.Map;

/**
 * Lookups on the DeviceProperties table, where each device has one row keyed by its NAME, and the
 * hand-over of a changed row to the central server.
 */
public class UnifiedDevicePropertiesUtil {

	private static final UnifiedDevicePropertiesUtil INSTANCE = new UnifiedDevicePropertiesUtil();

	public static UnifiedDevicePropertiesUtil getInstance() {
		return INSTANCE;
	}

	/** Gives each of the keys whose value is null an empty text instead. */
	public static void updateEmptyField(Map<String, Object> fields, List<String> keys) {
		for (String key : keys) {
			if (fields.get(key) == null) {
				fields.put(key, "");
			}
		}
	}

	/** True when the device has a DeviceProperties row. */
	public static boolean isExist(String name) throws DataAccessException {
		return !getInstance().getDevicePropertiesDO(name).isEmpty();
	}

	/** The device's DeviceProperties row, in a DataObject that is empty when it has none. */
	public DataObject getDevicePropertiesDO(String name) throws DataAccessException {
		return DataAccess.get("DeviceProperties", new Criteria(new Column("DeviceProperties", "NAME"), name, Criteria.EQUAL));
	}

	/**
	 * Would send the changed rows to the central server of a probe. This server has no central
	 * server to send to, so the copy is only logged as not sent.
	 */
	public void updateDataInCentral(DataObject dataObject) {
		DiscoveryAPI.println(1, "No central server is set up; DeviceProperties change not sent: " + dataObject);
	}
}
