/*
 * Stand-in for the NetFlow module's enterprise-edition helper (not served by any registry): this
 * server is a NetFlow collector when the server parameter NFA_SERVER_ROLE is "collector".
 */
package com.adventnet.nfaee.util;

import com.adventnet.nms.util.NmsUtil;

public class NFAEEUtil {

	private static final NFAEEUtil INSTANCE = new NFAEEUtil();

	public static NFAEEUtil getInstance() {
		return INSTANCE;
	}

	public boolean isCollectorServer() {
		return "collector".equalsIgnoreCase(NmsUtil.getParameter("NFA_SERVER_ROLE"));
	}
}
