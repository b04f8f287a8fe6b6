/*
 * Builds the audit operation table once, at class initialization, and forwards API lookups by name
 * to NmsUtil.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Server-wide lookups: the audit operation id of each audited action, and the registered APIs.
 */
public class OpManagerServerUtil {

	public static final Map auditOperations = new HashMap<String, Long>();

	static {
		String[] operations = {
			"webclient.zia.userPreferences.update",
			"webclient.genai.summarize.success", "webclient.genai.summarize.failure",
			"webclient.alarmprofile.save.success", "webclient.alarmprofile.save.failure",
			"webclient.alarmprofile.manage.success", "webclient.alarmprofile.manage.failure",
			"webclient.alarmprofile.delete.success", "webclient.alarmprofile.delete.failure"};
		// Ids follow array position from 1, so webclient.genai.summarize.success gets 2, and
		// inserting a name mid-array renumbers every name after it.
		for (int i = 0; i < operations.length; i++) {
			auditOperations.put(operations[i], Long.valueOf(i + 1));
		}
	}

	public static Object getAPI(String name) {
		return NmsUtil.getAPI(name);
	}
}
