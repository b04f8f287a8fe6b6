package com.calvodex.opmanager.server.advancedreports;

import java.util.Set;

/**
 * Constants of the advanced reports.
 */
public class AdvReportsConstants {

	/** The protocols of storage-device monitors, which reports show together as "Storage". */
	public static final Set<String> storageMonitoringProtocols = Set.of("SMI-S", "NetApp", "Dell EMC", "HPE 3PAR");
}
