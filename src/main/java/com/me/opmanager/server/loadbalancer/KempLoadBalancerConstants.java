/*
 * Constant OIDs and lookup tables used to read Kemp load balancer state and turn it into topology
 * status; every map is an immutable Map.of table, and a key outside it yields null.
 */
package com.me.opmanager.server.loadbalancer;

import java.util.Map;

/**
 * The SNMP objects a Kemp load balancer is polled for (its enterprise MIB): the state columns of
 * the virtual-service and real-server tables, indexed by the row's number, with the text of each
 * state, and the topology state of an object of each status (1 up, 2 down, 3 degraded). State 0
 * marks a service or server the load balancer stopped reporting.
 */
public class KempLoadBalancerConstants {

	/** The load balancers' SNMP enterprise; their system object ids lie under it. */
	public static final String ENTERPRISE_OID = "1.3.6.1.4.1.12196";

	/** Virtual-service state column (vSstate). */
	public static final String VS_STATE = ENTERPRISE_OID + ".13.1.1.14";

	/** Real-server state column (rSstate). */
	public static final String RS_STATE = ENTERPRISE_OID + ".13.2.1.8";

	/**
	 * Both state maps share this key, so each has a "Not Responding" text for the objects
	 * KempTopoUtil marks.
	 */
	public static final int NOT_RESPONDING = 0;

	public static final Map<Integer, String> VS_STATEMAP = Map.of(NOT_RESPONDING, "Not Responding", 1, "In Service", 2, "Out Of Service", 3, "Failed", 4, "Disabled", 5, "Sorry",
			6, "Redirect", 7, "Error Message");

	public static final Map<Integer, String> RS_STATEMAP = Map.of(NOT_RESPONDING, "Not Responding", 1, "In Service", 2, "Out Of Service", 3, "Failed", 4, "Disabled");

	/** Status (severity, 5 clear) to topology state. */
	public static final Map<Integer, Integer> MOSTATUS_VS_MOSTATE = Map.of(1, 2, 2, 2, 3, 3, 4, 3, 5, 1);
}
