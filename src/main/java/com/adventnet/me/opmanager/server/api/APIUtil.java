package com.adventnet.me.opmanager.server.api;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the API handlers: the calling user and their locale, and the JSON forms of
 * maps, lists and properties.
 */
public class APIUtil {

	private static final APIUtil INSTANCE = new APIUtil();

	public static APIUtil getInstance() {
		return INSTANCE;
	}

	/** The id of the user whose request runs on this thread, or -1 outside a request. */
	public long getUserId() {
		Properties caller = (Properties) APIThreadLocal.get();
		return caller == null ? -1 : (Long) caller.get("USERID");
	}

	/** The locale of the calling user (column LOCALE of Users), such as en_US; en_US outside a request. */
	public String getUserLocale() {
		String locale = null;
		long userId = getUserId();
		if (userId != -1) {
			Connection connection = ConnectionPool.getInstance().getConnection();
			synchronized (connection) {
				try (PreparedStatement ps = connection.prepareStatement("SELECT LOCALE FROM Users WHERE USERID = ?")) {
					ps.setLong(1, userId);
					try (ResultSet rs = ps.executeQuery()) {
						locale = rs.next() ? rs.getString(1) : null;
					}
				} catch (SQLException e) {
					throw new IllegalStateException("Cannot read the locale of user " + userId, e);
				}
			}
		}
		return locale == null ? Locale.US.toString() : locale;
	}

	public String mapToJSON(Map map) {
		return new JSONObject(map).toString();
	}

	public String listToJSON(List list) {
		return new JSONArray(list).toString();
	}

	/** The JSON object as nested HashMaps and ArrayLists. */
	public Object JSONObjectToMap(JSONObject json) {
		return json.toMap();
	}

	public String propertiesToJson(Properties props) {
		JSONObject json = new JSONObject();
		props.forEach((key, value) -> json.put(String.valueOf(key), value));
		return json.toString();
	}
}
