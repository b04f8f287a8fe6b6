/*
 * Fills gaps in the DeviceProperties table from topology. collectSysLocAndContact finds a device
 * through the topology API, fetched from the server's registry on each call, and queries its SNMP
 * agent for two system values. addMissedDevice copies a topology object's properties into a map
 * for DevicePropertiesUpdater to insert.
 */
package com.me.opmanager.server.discovery.unifiedproperties;

import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.HashMap;

/**
 * Brings the DeviceProperties table in line with the topology: adds the row of a device that has
 * none, and reads a device's location and contact from its SNMP agent.
 */
public class UnifiedDevicePropertiesListener {

	private static final String SYS_CONTACT = "1.3.6.1.2.1.1.4.0";
	private static final String SYS_LOCATION = "1.3.6.1.2.1.1.6.0";

	private static final UnifiedDevicePropertiesListener INSTANCE = new UnifiedDevicePropertiesListener();

	public static UnifiedDevicePropertiesListener getInstance() {
		return INSTANCE;
	}

	/**
	 * The sysLocation ([0]) and sysContact ([1]) of the device's agent; an entry is null when the
	 * device is not an SNMP device of the topology or its agent gave no value.
	 */
	public String[] collectSysLocAndContact(String name, Long moId) {
		String[] result = new String[2];
		try {
			ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(name);
			// Only an OpManagerObject can give an SNMP target; any other object, or a name not in
			// topology (null is no instance), leaves both entries null.
			SnmpTarget target = mo instanceof OpManagerObject ? OPMSNMPUtils.getSnmpTarget((OpManagerObject) mo) : null;
			if (target != null) {
				// One target serves both reads, so its OID is set before each get; location goes
				// to [0] and contact to [1].
				target.setSnmpOID(SYS_LOCATION);
				result[0] = target.snmpGet();
				target.setSnmpOID(SYS_CONTACT);
				result[1] = target.snmpGet();
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed; values read before it stay, e.g. a location
			// read before a failed contact read is returned with [1] null.
			DiscoveryAPI.println(1, "Cannot read the location and contact of " + name + " (" + moId + "): " + e);
		}
		return result;
	}

	/** Adds the DeviceProperties row of a device from its topology properties. */
	public void addMissedDevice(ManagedObject mo) throws Exception {
		HashMap<String, Object> device = new HashMap<>();
		device.put("moId", mo.getMoID());
		device.put("moName", mo.getName());
		device.put("displayName", mo.getDisplayName());
		// Each block adds only the keys its object type has, so a plain ManagedObject gives just
		// moId, moName and displayName.
		if (mo instanceof TopoObject) {
			device.put("ipAddress", ((TopoObject) mo).getIpAddress());
		}
		if (mo instanceof Node) {
			device.put("dnsName", ((Node) mo).getDnsName());
		}
		if (mo instanceof OpManagerObject) {
			OpManagerObject opmObject = (OpManagerObject) mo;
			device.put("PollUsingIPAddress", opmObject.getPollUsingIPAddress());
			device.put("macAddress", opmObject.getMacAddress());
			device.put("category", opmObject.getCategory());
			device.put("serialNumber", opmObject.getSerialNumber());
			device.put("sysName", opmObject.getSysName());
			device.put("sysDesc", opmObject.getSysDescr());
			device.put("sysOID", opmObject.getSysOID());
			device.put("probeId", opmObject.getProbeID());
			// The vendor name is looked up only when the object has a vendor id; otherwise the key
			// holds null.
			device.put("vendor", opmObject.getVendorID() == null ? null : OpManagerUtil.getVendorName(opmObject.getVendorID()));
		}
		DiscoveryAPI.println(4, "Adding the missing DeviceProperties row of " + mo.getName());
		DevicePropertiesUpdater.getInstance().addDeviceDetails(device);
	}
}
