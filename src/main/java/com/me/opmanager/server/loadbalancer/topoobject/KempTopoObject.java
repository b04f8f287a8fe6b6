/*
 * Common properties of Kemp virtual services and real servers, kept as named ManagedObject
 * properties.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * A topology object of a Kemp load balancer (a virtual service or a real server): the load
 * balancer it belongs to, its row number in the load balancer's SNMP table, and whether the load
 * balancer still reports it.
 */
public abstract class KempTopoObject extends ManagedObject {

	/** The NAME of the load balancer's device. */
	public String getLbName() {
		return getString("lbName");
	}

	/** The row index in the load balancer's SNMP table. */
	public int getSnmpIndex() {
		// An unset index reads -1.
		return getIntProp("snmpIndex", -1);
	}

	/** False while the load balancer does not report the object; true when unset. */
	public boolean getResponseState() {
		// Only the exact text "false" counts as not responding; any other value, or none, reads
		// true.
		return !"false".equals(getString("responseState"));
	}

	public void setResponseState(boolean responseState) {
		setProp("responseState", responseState);
	}
}
