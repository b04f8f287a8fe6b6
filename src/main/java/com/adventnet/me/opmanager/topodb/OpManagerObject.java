/*
 * Stores each device attribute as a named property of the SnmpNode it extends, and reads it back
 * with getString or getLongProp under the same name.
 */
package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.topodb.SnmpNode;

/**
 * A monitored device. Besides the ManagedObject row, its device attributes are kept in a row of
 * the OpManagerObject table.
 */
public class OpManagerObject extends SnmpNode {

	/** The disk (GB) and memory (MB) sizes are 0 until discovery finds them. */
	public OpManagerObject() {
		setProp("hardDiskSize", 0);
		setProp("ramSize", 0);
	}

	public long getProbeID() {
		Long probeId = getLongProp("probeID");
		// An unset probe id reads back as -1 rather than null.
		return probeId == null ? -1 : probeId;
	}

	public void setProbeID(long probeId) {
		setProp("probeID", probeId);
	}

	public String getCategory() {
		return getString("category");
	}

	public void setCategory(String category) {
		setProp("category", category);
	}

	public String getPollUsingIPAddress() {
		return getString("pollUsingIPAddress");
	}

	public String getSerialNumber() {
		return getString("serialNumber");
	}

	public String getMacAddress() {
		return getString("macAddress");
	}

	public String getSysName() {
		return getString("sysName");
	}

	public String getSysDescr() {
		return getString("sysDescr");
	}

	public Long getVendorID() {
		// Unlike getProbeID, this returns the raw Long, which is null while no vendor id is set.
		return getLongProp("vendorID");
	}
}
