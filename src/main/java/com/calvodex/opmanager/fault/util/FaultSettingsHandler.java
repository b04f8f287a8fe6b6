/*
 * Reads settings through NmsUtil.getParameter, one call per lookup, with nothing cached here.
 */
package com.calvodex.opmanager.fault.util;

import com.adventnet.nms.util.NmsUtil;

/**
 * The fault module's settings: server parameters (conf/serverparameters.conf; a system property
 * of the same name wins).
 */
public class FaultSettingsHandler {

	private static final FaultSettingsHandler INSTANCE = new FaultSettingsHandler();

	public static FaultSettingsHandler getInstance() {
		return INSTANCE;
	}

	/** True when the setting is "true"; false when it is anything else or unset. */
	public boolean getBooleanProperty(String key) {
		// Boolean.parseBoolean ignores case and returns false for null, so "TRUE" counts as true.
		return Boolean.parseBoolean(NmsUtil.getParameter(key));
	}
}
