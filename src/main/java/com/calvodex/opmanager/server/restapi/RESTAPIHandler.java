/*
 * createInstanceBuilder copies connection, credential and extra properties into a new
 * RESTAPIInstanceBuilder. The JSON helpers convert recursively: toJava sends nested objects to
 * toProperties and arrays back to JSONArrayToList, and each level is converted before it is added
 * to its parent.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the per-run state of a REST API connection and turns JSON responses into Java lists and
 * maps: a JSON object becomes a Properties (a null member is left out), an array a List, and
 * numbers, strings and booleans keep the types org.json gives them (Integer, Long, BigDecimal,
 * String, Boolean).
 */
public class RESTAPIHandler {

	private static final RESTAPIHandler INSTANCE = new RESTAPIHandler();

	public static RESTAPIHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * connectionProps: host, port, protocol, apiDeviceType. authParams: userName and password, or
	 * apiKey; timeout (seconds). addnlProps: discoveryType and what the calls need.
	 */
	public RESTAPIInstanceBuilder createInstanceBuilder(Map<String, String> connectionProps, Map<String, String> authParams, Map<String, Object> addnlProps) {
		RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder();
		builder.host = connectionProps.get("host");
		builder.connectUrl = connectionProps.get("protocol") + "://" + builder.host + ":" + connectionProps.get("port");
		builder.apiDeviceType = connectionProps.get("apiDeviceType");
		builder.apiCredential.userName = authParams.get("userName");
		builder.apiCredential.password = authParams.get("password");
		builder.apiCredential.apiValue = authParams.get("apiKey");
		// timeout is required: a missing or non-numeric value throws NumberFormatException before
		// any builder is returned.
		builder.timeout = Integer.parseInt(authParams.get("timeout"));
		// Without addnlProps the builder keeps its own empty map and discoveryType stays null.
		if (addnlProps != null) {
			builder.apiAddnlProps = addnlProps;
			builder.discoveryType = (String) addnlProps.get("discoveryType");
		}
		return builder;
	}

	public List JSONArrayToList(JSONArray array) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			// A JSON null element becomes a null entry in the list, unlike a null member of an
			// object.
			list.add(toJava(array.get(i)));
		}
		return list;
	}

	public Map JSONObjectToMap(JSONObject object) {
		// Only the top level is copied into a HashMap; nested objects stay Properties.
		return new HashMap<>(toProperties(object));
	}

	private Properties toProperties(JSONObject object) {
		Properties props = new Properties();
		for (String key : object.keySet()) {
			Object value = toJava(object.get(key));
			// Properties is a Hashtable, which rejects null values, so members whose value is
			// JSONObject.NULL are left out.
			if (value != null) {
				props.put(key, value);
			}
		}
		return props;
	}

	private Object toJava(Object value) {
		if (value instanceof JSONObject) {
			return toProperties((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return JSONArrayToList((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}
}
