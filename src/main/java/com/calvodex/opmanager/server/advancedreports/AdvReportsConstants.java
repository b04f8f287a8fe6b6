/*
 * Holds only static constants; the Set.of and Map.of collections are immutable.
 */
package com.calvodex.opmanager.server.advancedreports;

import java.util.Map;
import java.util.Set;

/**
 * Constants of the advanced reports. Module 1 is devices, 2 interfaces; in the criteria JSON,
 * component 1 filters ManagedObject columns, 2 OpManagerObject columns, 3 the logical group (column
 * GROUPNAME) and 4 the business view (column BVIEWNAME).
 */
public class AdvReportsConstants {

	/** The protocols of storage-device monitors, which reports show together as "Storage". */
	public static final Set<String> storageMonitoringProtocols = Set.of("SMI-S", "NetApp", "Dell EMC", "HPE 3PAR");

	public static final Integer INTERFACE_MODULE_ID = 2;
	public static final Integer MANAGEDOBJECT_COMPONENT = 1;
	public static final Integer OPMANAGEROBJECT_COMPONENTID = 2;
	/**
	 * Both modules filter groups through component 3 on GROUPNAME.
	 */
	public static final Map<Integer, Integer> GROUPS_MODULEID_VS_COMPONENTID = Map.of(1, 3, 2, 3);
	public static final Map<Integer, String> GROUPS_MODULEID_VS_COLUMNNAME = Map.of(1, "GROUPNAME", 2, "GROUPNAME");
	/**
	 * Only module 1 has a business-view filter, so a lookup for module 2 returns null.
	 */
	public static final Map<Integer, Integer> BVIEW_MODULEID_VS_COMPONENTID = Map.of(1, 4);
	public static final Map<Integer, String> BVIEW_MODULEID_VS_COLUMNNAME = Map.of(1, "BVIEWNAME");
}
