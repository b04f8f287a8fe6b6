/*
 * Stores the virtual service's polled state as the "vsState" property; an unset state reads 0, the
 * same as NOT_RESPONDING.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

/**
 * A virtual service of a Kemp load balancer, with its last polled state (see
 * KempLoadBalancerConstants.VS_STATEMAP).
 */
public class KempVSObject extends KempTopoObject {

	public int getVsState() {
		return getIntProp("vsState", 0);
	}

	public void setVsState(int vsState) {
		setProp("vsState", vsState);
	}
}
