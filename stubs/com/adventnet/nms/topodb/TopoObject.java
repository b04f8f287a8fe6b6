/* Stand-in for the framework's topology object with an address (not served by any registry). */
package com.adventnet.nms.topodb;

public class TopoObject extends ManagedObject {

	public String getIpAddress() {
		return getString("ipAddress");
	}

	public void setIpAddress(String ipAddress) {
		setProp("ipAddress", ipAddress);
	}
}
