/*
 * Reads SIMULATE_SDWAN once, when the single instance is built; only the text true turns the
 * switch on, and the public field can still be changed afterwards.
 */
package com.adventnet.me.opmanager.simulatedata;

import com.adventnet.nms.util.NmsUtil;

/**
 * The simulation switches of the demo set-up: simulateSDWAN (server parameter SIMULATE_SDWAN)
 * makes the SD-WAN polls use no orchestrator.
 */
public class SimulateData {

	private static final SimulateData INSTANCE = new SimulateData();

	public boolean simulateSDWAN = Boolean.parseBoolean(NmsUtil.getParameter("SIMULATE_SDWAN"));

	public static SimulateData getInstance() {
		return INSTANCE;
	}
}
