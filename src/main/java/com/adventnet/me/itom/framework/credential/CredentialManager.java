package com.adventnet.me.itom.framework.credential;

import com.adventnet.management.transaction.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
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
		Connection connection = ConnectionPool.getInstance().getConnection();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement("SELECT c.AUTHTYPE, c.USERNAME, c.PASSWORD, c.APIKEY, c.PROTOCOL, c.PORT, c.TIMEOUT"
					+ " FROM RESTAPICredential c JOIN DeviceToRESTAPICredential d ON d.CREDENTIALID = c.CREDENTIALID WHERE d.NAME = ?")) {
				ps.setString(1, moName);
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						throw new Exception("No REST API credential is given to " + moName);
					}
					Map<String, Object> details = new HashMap<>();
					for (String key : new String[] {"authType", "userName", "password", "apiKey", "protocol", "port", "timeout"}) {
						if (rs.getObject(key) != null) {
							details.put(key, rs.getObject(key));
						}
					}
					return details;
				}
			}
		}
	}
}
