/*
 * Collects a device's properties in a map keyed by property name, alongside the set of keys given
 * a value since the object was built, so an update can tell which properties to write. The getters
 * read the map, giving null for an unset text or number and false for an unset flag. The name and
 * MOID are plain fields, outside both the map and the modified set.
 */
package com.me.opmanager.server.discovery.unifiedproperties;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The properties of one device, named as in the DeviceProperties table, for an update of its row.
 * Each setter records its key as modified; DevicePropertiesUpdater writes only the modified keys
 * (and drops those whose value the row already has). The keys are the property names below,
 * except "POLLUSINGIPADDRESS", "macaddress", "serialNumber" and "sysDescr".
 */
public class DeviceProperties {

	private final String name;
	private Long moId;
	/**
	 * Values of mixed types: text, Long for the sizes, Integer for cores and Boolean for flags;
	 * each getter casts to its own type.
	 */
	private final HashMap<String, Object> values = new HashMap<>();
	/**
	 * Nothing here removes keys; only callers can, through getModifiedkeys.
	 */
	private final HashSet<String> modifiedKeys = new HashSet<>();

	public DeviceProperties(String name) {
		this.name = name;
	}

	/**
	 * Setting null still marks the key, so clearing a property counts as a change; setting a key
	 * twice records it once.
	 */
	private void set(String key, Object value) {
		values.put(key, value);
		modifiedKeys.add(key);
	}

	private String text(String key) {
		return (String) values.get(key);
	}

	private boolean flag(String key) {
		// Only a stored Boolean.TRUE counts, so an unset flag reads false.
		return Boolean.TRUE.equals(values.get(key));
	}

	/** The modified keys; callers may remove keys from it. */
	public HashSet<String> getModifiedkeys() {
		// Returns the live set, not a copy: a key removed there is no longer seen as modified by
		// anything that reads the set later.
		return modifiedKeys;
	}

	public String getName() {
		return name;
	}

	public Long getMoId() {
		return moId;
	}

	/**
	 * The MOID is not recorded as modified; it is read only through getMoId.
	 */
	public void setMoId(Long moId) {
		this.moId = moId;
	}

	public String getIpAddress() {
		return text("ipAddress");
	}

	public void setIpAddress(String ipAddress) {
		set("ipAddress", ipAddress);
	}

	public String getDnsName() {
		return text("dnsName");
	}

	public void setDnsName(String dnsName) {
		set("dnsName", dnsName);
	}

	public String getDisplayName() {
		return text("displayName");
	}

	public void setDisplayName(String displayName) {
		set("displayName", displayName);
	}

	public boolean isPollUsingIpAddress() {
		return flag("POLLUSINGIPADDRESS");
	}

	public void setPollUsingIpAddress(boolean pollUsingIpAddress) {
		set("POLLUSINGIPADDRESS", pollUsingIpAddress);
	}

	public String getMacAddress() {
		return text("macaddress");
	}

	public void setMacAddress(String macAddress) {
		set("macaddress", macAddress);
	}

	public String getCategory() {
		return text("category");
	}

	public void setCategory(String category) {
		set("category", category);
	}

	public String getSysName() {
		return text("sysName");
	}

	public void setSysName(String sysName) {
		set("sysName", sysName);
	}

	public String getSysDesc() {
		return text("sysDescr");
	}

	/**
	 * The key is "sysDescr", so code reading the map's keys or the modified keys must use that
	 * name rather than "sysDesc".
	 */
	public void setSysDesc(String sysDesc) {
		set("sysDescr", sysDesc);
	}

	public String getSysContact() {
		return text("sysContact");
	}

	public void setSysContact(String sysContact) {
		set("sysContact", sysContact);
	}

	public String getSysOID() {
		return text("sysOID");
	}

	public void setSysOID(String sysOID) {
		set("sysOID", sysOID);
	}

	public String getSysLocation() {
		return text("sysLocation");
	}

	public void setSysLocation(String sysLocation) {
		set("sysLocation", sysLocation);
	}

	/** The time the device came up, in epoch milliseconds, as text. */
	public String getSysUpTime() {
		return text("sysUpTime");
	}

	public void setSysUpTime(String sysUpTime) {
		set("sysUpTime", sysUpTime);
	}

	public String getSerialNo() {
		return text("serialNumber");
	}

	public void setSerialNo(String serialNo) {
		set("serialNumber", serialNo);
	}

	public String getModel() {
		return text("model");
	}

	public void setModel(String model) {
		set("model", model);
	}

	public String getOsVersion() {
		return text("osVersion");
	}

	public void setOsVersion(String osVersion) {
		set("osVersion", osVersion);
	}

	public String getVendor() {
		return text("vendor");
	}

	public void setVendor(String vendor) {
		set("vendor", vendor);
	}

	public String getOsType() {
		return text("osType");
	}

	public void setOsType(String osType) {
		set("osType", osType);
	}

	public String getLatitude() {
		return text("latitude");
	}

	public void setLatitude(String latitude) {
		set("latitude", latitude);
	}

	public String getLongitude() {
		return text("longitude");
	}

	public void setLongitude(String longitude) {
		set("longitude", longitude);
	}

	public Long getRamSize() {
		return (Long) values.get("ramSize");
	}

	public void setRamSize(Long ramSize) {
		set("ramSize", ramSize);
	}

	public Long getHdSize() {
		return (Long) values.get("hdSize");
	}

	public void setHdSize(Long hdSize) {
		set("hdSize", hdSize);
	}

	public Integer getCpuCores() {
		return (Integer) values.get("cpuCores");
	}

	public void setCpuCores(Integer cpuCores) {
		set("cpuCores", cpuCores);
	}

	public boolean isActive() {
		return flag("isActive");
	}

	public void setActive(boolean active) {
		set("isActive", active);
	}

	public boolean isPOEDevice() {
		return flag("isPOEDevice");
	}

	public void setPOEDevice(boolean poeDevice) {
		set("isPOEDevice", poeDevice);
	}

	@Override
	public String toString() {
		// Shows the name and the values only; the modified keys and the MOID are left out.
		return "DeviceProperties[" + name + " " + values + "]";
	}
}
