/*
 * A mutable bean of the attributes an orchestrator reports for one device, together with the id of
 * the SD-WAN it belongs to. Only sdwanID and uuid can be read back through getters; every other
 * field is set by a setter and appears only in toString.
 */
package com.calvodex.opmanager.server.sdwan;

/**
 * One device (appliance, edge or controller) of an SD-WAN, as its orchestrator reports it or as it
 * is stored under its entity.
 */
public class SDWANDevice {

	/**
	 * Stays 0 until setSDWANID is called.
	 */
	private long sdwanID;
	private String hostName;
	private String uuid;
	private String id;
	private String systemIP;
	private String deviceType;
	private String model;
	private String serialNumber;
	private String orgName;
	private String reachability;
	private String deviceState;
	private String globalState;
	private String healthState;
	private String validity;
	private String personality;
	private String sdwanModel;
	private String sdwanVendor;
	/**
	 * Stays false unless setIsController(true) is called.
	 */
	private boolean isController;
	private String siteID;

	/**
	 * Returns the primitive long, so an unset id reads as 0 rather than null.
	 */
	public long getSDWANID() {
		return sdwanID;
	}

	public void setSDWANID(long sdwanID) {
		this.sdwanID = sdwanID;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/** The id the orchestrator's calls take for the device (the appliance key, the edge's logical id). */
	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setSystemIP(String systemIP) {
		this.systemIP = systemIP;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setReachability(String reachability) {
		this.reachability = reachability;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public void setGlobalState(String globalState) {
		this.globalState = globalState;
	}

	public void setHealthState(String healthState) {
		this.healthState = healthState;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}

	public void setSDWANModel(String sdwanModel) {
		this.sdwanModel = sdwanModel;
	}

	public void setSDWANVendor(String sdwanVendor) {
		this.sdwanVendor = sdwanVendor;
	}

	public void setIsController(boolean isController) {
		this.isController = isController;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	@Override
	public String toString() {
		// Prints every field as "name :: value" joined by " >> ", with unset text fields as null,
		// sdwanID as 0 and isController as false by default.
		return "SDWANDevice >> hostName :: " + hostName + " >> UUID :: " + uuid + " >> ID :: " + id + " >> systemIP :: " + systemIP
				+ " >> deviceType :: " + deviceType + " >> model :: " + model + " >> serialNumber :: " + serialNumber + " >> orgName :: " + orgName
				+ " >> reachability :: " + reachability + " >> deviceState :: " + deviceState + " >> globalState :: " + globalState
				+ " >> healthState :: " + healthState + " >> validity :: " + validity + " >> personality :: " + personality
				+ " >> sdwanModel :: " + sdwanModel + " >> sdwanVendor :: " + sdwanVendor + " >> isController :: " + isController
				+ " >> siteID :: " + siteID + " >> sdwanID :: " + sdwanID;
	}
}
