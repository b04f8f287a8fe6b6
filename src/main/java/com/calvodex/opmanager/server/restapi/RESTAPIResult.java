/*
 * A value holder filled by a subclass's processResponse and read by RESTAPIPoll.saveData, which
 * casts dataMap to Map<String, Map<String, Object>> of numbers.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.Map;

/**
 * The values one REST API poll collected for one poll name: object name to instance to value;
 * dataType 1 means the values are Long, any other Double.
 */
public class RESTAPIResult {

	public Map dataMap = new HashMap<String, Map<String, Object>>();
	public int dataType;

	public RESTAPIResult(int dataType) {
		this.dataType = dataType;
	}
}
