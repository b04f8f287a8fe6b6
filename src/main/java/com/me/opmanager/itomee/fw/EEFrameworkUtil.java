/*
 * Tells which mode a central server runs in; both checks are false on a non-central server or when
 * EE_MODE is unset, and the parameter's case is ignored.
 */
package com.me.opmanager.itomee.fw;

import com.adventnet.nms.util.NmsUtil;

/**
 * The mode of a central server, from the server parameter EE_MODE: "lite" (central asks its probes
 * for report data) or "scalability".
 */
public class EEFrameworkUtil {

	public static boolean isLiteModeCentral() {
		return NmsUtil.isCentral && "lite".equalsIgnoreCase(NmsUtil.getParameter("EE_MODE"));
	}

	public static boolean isScalabilityModeCentral() {
		return NmsUtil.isCentral && "scalability".equalsIgnoreCase(NmsUtil.getParameter("EE_MODE"));
	}
}
