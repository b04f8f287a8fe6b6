/*
 * Immutable snapshot of one device's name, display name, category and ManagedObject type, as
 * DeviceCacheHandler builds it from one joined row.
 */
package com.me.opmanager.server.cache;

/**
 * What the server keeps at hand about one device.
 */
public class DeviceCache {

	private final String name;
	private final String displayName;
	private final String category;
	private final String deviceType;

	public DeviceCache(String name, String displayName, String category, String deviceType) {
		this.name = name;
		this.displayName = displayName;
		this.category = category;
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCategory() {
		return category;
	}

	public String getDeviceType() {
		return deviceType;
	}
}
