/*
 * Stand-in for the network-utilities framework's web-client helpers (not served by any registry).
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.util.Properties;

public class WebClientUtilities {

	/** The user of the API request running on this thread, or "System" for the server's own work. */
	public static String getLoggedInUserName() {
		Properties caller = (Properties) APIThreadLocal.get();
		return caller == null ? "System" : caller.getProperty("USERNAME");
	}
}
