package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * Sends database changes between central and its probes: a probe sends its changes to central
 * (message type 563), central sends default-rule changes to the probes (611). A standalone
 * server has no peer and sends nothing; no peer link is set up yet, so a central or probe logs
 * what it would send.
 */
public class ITOMEEDataTransfer {

	private static final ITOMEEDataTransfer INSTANCE = new ITOMEEDataTransfer();

	public static ITOMEEDataTransfer getInstance() {
		return INSTANCE;
	}

	/** Probe to central. */
	public void sendData(DataObject data, int messageType, int flag) {
		notSent("message " + messageType + " (operation " + data.getOperationType() + ") " + data.getPayload());
	}

	/** Central to the probes: operation is "add", "update" or "delete"; a null target means every probe. */
	public void sendData(String operation, Object payload, int messageType, Object target) {
		notSent("message " + messageType + " (" + operation + ") " + (payload instanceof DataObject ? ((DataObject) payload).getPayload() : payload));
	}

	private void notSent(String message) {
		if (NmsUtil.isCentral || NmsUtil.isProbe) {
			OpManagerLogger.printLog(2, "No peer link to send " + message);
		}
	}
}
