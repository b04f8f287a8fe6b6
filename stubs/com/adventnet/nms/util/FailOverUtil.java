/*
 * Stand-in for the framework's failover utilities (not served by any registry): the failover
 * details of this installation, its primary server (this host) and the standby server the server
 * parameter FOS_SECONDARY_HOST names, if any.
 */
package com.adventnet.nms.util;

import java.util.Properties;

public class FailOverUtil {

	/** PRIMARY_HOST, plus SECONDARY_HOST when a standby is set, so more than one entry means failover is set up. */
	public static Properties getFailoverDetails() {
		Properties details = new Properties();
		details.setProperty("PRIMARY_HOST", NmsUtil.localHostName);
		String secondary = NmsUtil.getParameter("FOS_SECONDARY_HOST");
		if (secondary != null && !secondary.isEmpty()) {
			details.setProperty("SECONDARY_HOST", secondary);
		}
		return details;
	}
}
