/* Stand-in for the framework's SNMP node (not served by any registry). */
package com.adventnet.nms.topodb;

public class SnmpNode extends Node {

	public String getSysOID() {
		return getString("sysOID");
	}

	public void setSysOID(String sysOID) {
		setProp("sysOID", sysOID);
	}
}
