/*
 * Stores the real server's polled state as the "rsState" property; an unset state reads 0, the
 * same as NOT_RESPONDING.
 */
package com.me.opmanager.server.loadbalancer.topoobject;

/**
 * A real server behind a Kemp load balancer, with its last polled state (see
 * KempLoadBalancerConstants.RS_STATEMAP).
 */
public class KempRSObject extends KempTopoObject {

	public int getRsState() {
		return getIntProp("rsState", 0);
	}

	public void setRsState(int rsState) {
		setProp("rsState", rsState);
	}
}
