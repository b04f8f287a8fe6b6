/* Stand-in for the framework's network node (not served by any registry). */
package com.adventnet.nms.topodb;

public class Node extends TopoObject {

	public String getDnsName() {
		return getString("dnsName");
	}

	public void setDnsName(String dnsName) {
		setProp("dnsName", dnsName);
	}
}
