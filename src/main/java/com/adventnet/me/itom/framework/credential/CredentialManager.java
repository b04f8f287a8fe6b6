/*
 * Looks up the REST API credential profile attached to a device with one joined, parameterized
 * query. The row's columns are returned as a map; the shared instance holds no state.
 */
package com.adventnet.me.itom.framework.credential;

import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The credential profiles devices are reached with. A REST API profile (table RESTAPICredential)
 * is given to a device by a DeviceToRESTAPICredential row.
 */
public class CredentialManager {

	private static final CredentialManager INSTANCE = new CredentialManager();

	public static CredentialManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The REST API credential of the device: authType (RESTAPIBasicAuthorization with userName and
	 * password, otherwise apiKey), protocol, port and timeout (seconds).
	 */
	public Map<String, Object> getRESTAPICredentialDetailsForDevice(String moName) throws Exception {
		// Only the first row is used, so if a device name maps to several profiles, the row order
		// the database returns decides which one wins.
		List<Object[]> rows = DBQueryUtil.getRows("SELECT c.AUTHTYPE, c.USERNAME, c.PASSWORD, c.APIKEY, c.PROTOCOL, c.PORT, c.TIMEOUT"
				+ " FROM RESTAPICredential c JOIN DeviceToRESTAPICredential d ON d.CREDENTIALID = c.CREDENTIALID WHERE d.NAME = ?", moName);
		if (rows.isEmpty()) {
			throw new Exception("No REST API credential is given to " + moName);
		}
		// The keys match the SELECT columns one for one, so reordering either breaks the mapping.
		// Null columns are left out, so a column stored as null shows up as a missing key, not a
		// null value.
		String[] keys = {"authType", "userName", "password", "apiKey", "protocol", "port", "timeout"};
		Map<String, Object> details = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			if (rows.get(0)[i] != null) {
				details.put(keys[i], rows.get(0)[i]);
			}
		}
		return details;
	}
}
