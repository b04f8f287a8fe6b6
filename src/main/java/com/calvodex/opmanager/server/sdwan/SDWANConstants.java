/*
 * Shared names for the SD-WAN poll, database and alarm code. Every collection here is an immutable
 * List.of or Map.of value, so adding to one throws.
 */
package com.calvodex.opmanager.server.sdwan;

import java.util.List;
import java.util.Map;

/**
 * SD-WAN names: entity models, the SDWANDevice column that identifies a device to each model's
 * orchestrator, the poll names of tunnel metrics and device monitors, and the alarm codes.
 */
public class SDWANConstants {

	public static final String ARUBA_MODEL = "HPE Aruba EdgeConnect SD-WAN";

	/** The PolledData groups that SDWANRESTAPIPoll polls. */
	public static final List<String> POLL_GROUPS = List.of("ArubaSDWAN", "VCSDWAN", "CiscoSDWAN");

	/** Entity model to the SDWANDevice column whose values its orchestrator's calls take as device ids. */
	public static final Map<String, String> MODELVS_KEYID = Map.of(ARUBA_MODEL, "UUID");

	/**
	 * Poll names of the jitter, latency and packet-loss metrics, one list for each model's
	 * tunnels.
	 */
	public static final List<String> ARUBA_TUNNEL_PD = List.of("api-SPSDTJitter", "api-SPSDTLatency", "api-SPSDTPacketLoss");

	public static final List<String> CISCO_TUNNEL_PD = List.of("api-cSDTJitter", "api-cSDTLatency", "api-cSDTPacketLoss");

	public static final List<String> VELOCLOUD_TUNNEL_PD = List.of("api-VCSDTJitter", "api-VCSDTLatency", "api-VCSDTPacketLoss");

	public static final List<String> VELOCLOUD_SDWAN_MONITORS = List.of("api-VCSDCPUUtilization", "api-VCSDMemoryUtilization");

	/** Alarm code prefix of orchestrator alarms; the entity's id follows. */
	public static final String ALARM_CODE = "SDWAN_ALARM_";

	/** Orchestrator alarms carry no severity here, so they are raised as major. */
	public static final int ALARM_SEVERITY = 2;
}
