/*
 * A plain holder of one SD-WAN entity's values, which SDWANUtil.getSDWANEntity fills from the
 * SDWANEntity and ManagedObject rows; its setters check nothing, so a field left unset stays 0 or
 * null.
 */
package com.calvodex.opmanager.server.sdwan;

/**
 * An SD-WAN entity: the orchestrator (or controller) of one SD-WAN, a managed object whose MOID is
 * the SD-WAN id that its devices, tunnels and alarms refer to.
 */
public class SDWANEntity {

	/**
	 * The entity's MOID, the key that its devices' rows and its alarm-poll row carry.
	 */
	private long sdwanID;
	private String name;
	private String model;
	private String enterpriseID;

	public long getSDWANID() {
		return sdwanID;
	}

	public void setSDWANID(long sdwanID) {
		this.sdwanID = sdwanID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/** The enterprise id the VeloCloud orchestrator's calls take. */
	public String getEnterpriseID() {
		return enterpriseID;
	}

	public void setEnterpriseID(String enterpriseID) {
		this.enterpriseID = enterpriseID;
	}
}
