/*
 * Reads a device's DeviceProperties row by NAME through the persistence layer. It also converts a
 * changed DataObject into the peer-transfer form and sends it to the central server as message
 * 563.
 */
package com.me.opmanager.server.discovery.unifiedproperties;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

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
			// Absent keys and keys mapped to null are treated alike, since get returns null for
			// both; both get "", so the map must accept puts.
			if (fields.get(key) == null) {
				fields.put(key, "");
			}
		}
	}

	/** True when the device has a DeviceProperties row. */
	public static boolean isExist(String name) throws DataAccessException {
		// Goes through the shared instance and fetches the whole row just to test whether it
		// exists.
		return !getInstance().getDevicePropertiesDO(name).isEmpty();
	}

	/** The device's DeviceProperties row, in a DataObject that is empty when it has none. */
	public DataObject getDevicePropertiesDO(String name) throws DataAccessException {
		return DataAccess.get("DeviceProperties", new Criteria(new Column("DeviceProperties", "NAME"), name, Criteria.EQUAL));
	}

	/** Sends the changed rows to this probe's central server, which applies them as an update. */
	public void updateDataInCentral(DataObject dataObject) {
		// Converts the persistence DataObject into the transfer DataObject of the same simple
		// name, hence the qualified type.
		com.me.opmanager.extranet.remote.communication.fw.DataObject change = DataObjectUtil.getDataObject(dataObject);
		change.setOperationType(1);
		ITOMEEDataTransfer.getInstance().sendData(change, 563, 1);
	}
}
