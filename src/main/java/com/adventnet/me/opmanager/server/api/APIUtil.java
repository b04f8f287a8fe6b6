package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the API handlers: the calling user and the JSON forms of maps, lists and
 * properties.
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
