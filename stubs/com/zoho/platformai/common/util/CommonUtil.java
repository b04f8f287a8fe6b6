/*
 * Stand-in for the AI client library's utilities (not served by any registry).
 */
package com.zoho.platformai.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

	/** The text as a JSON object, or null when it is not one. */
	public static JSONObject constructJSONObject(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
