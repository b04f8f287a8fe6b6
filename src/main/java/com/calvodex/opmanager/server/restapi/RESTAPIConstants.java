/*
 * Maps a REST API device type to the fully qualified class names of its discovery connector and
 * its container, both in the sdwan package. Only ArubaSDWAN and VCSDWAN are known. Lookups are
 * exact and case-sensitive, and any other type, or null, gives null.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.Map;

/**
 * The connector and container classes of each REST API device type.
 */
public class RESTAPIConstants {

	private static final String SDWAN = "com.calvodex.opmanager.server.sdwan.";

	private static final Map<String, String> CONNECTORS = Map.of(
			"ArubaSDWAN", SDWAN + "HPEArubaSDWANRESTAPIDiscoveryConnector",
			"VCSDWAN", SDWAN + "VeloCloudSDWANRESTAPIDiscoveryConnector");

	private static final Map<String, String> CONTAINERS = Map.of(
			"ArubaSDWAN", SDWAN + "HPEArubaSDWANRESTAPIContainer",
			"VCSDWAN", SDWAN + "VeloCloudSDWANRESTAPIContainer");

	/** The connector class name of the device type, or null when it has none. */
	public static String getConnector(String apiDeviceType) {
		// Null is checked first because maps made by Map.of throw NullPointerException on
		// get(null).
		return apiDeviceType == null ? null : CONNECTORS.get(apiDeviceType);
	}

	/** The container class name of the device type, or null when it has none. */
	public static String getContainer(String apiDeviceType) {
		return apiDeviceType == null ? null : CONTAINERS.get(apiDeviceType);
	}
}
