package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.nms.util.NmsUtil;

/**
 * A probe's link to its central server; the probe's id is the server parameter PROBE_ID.
 */
public class NOCServerCommAPI {

	private static final NOCServerCommAPI INSTANCE = new NOCServerCommAPI();

	public static NOCServerCommAPI getInstance() {
		return INSTANCE;
	}

	/** This probe's id, or -1 when none is set. */
	public long getProbeID() {
		String probeId = NmsUtil.getParameter("PROBE_ID");
		return probeId == null ? -1 : Long.parseLong(probeId.trim());
	}
}
