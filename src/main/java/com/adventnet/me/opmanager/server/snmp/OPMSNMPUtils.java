/*
 * Builds an SNMP target for a device from the SnmpSettings row matched by the device's name.
 * Failures are logged and give null rather than throwing.
 */
package com.adventnet.me.opmanager.server.snmp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

/**
 * SNMP access to devices. A device's SNMP settings (UDP port, community, version 0 = v1 or
 * 1 = v2c) are its row of the SnmpSettings table; it is reached at its IP address, or at its DNS
 * name when it is not polled by IP address.
 */
public class OPMSNMPUtils {

	/** A target for the device's agent, or null when the device has no SNMP settings. */
	public static SnmpTarget getSnmpTarget(OpManagerObject device) {
		try {
			DataObject settings = DataAccess.get("SnmpSettings", new Criteria(new Column("SnmpSettings", "NAME"), device.getName(), Criteria.EQUAL));
			// No row means the device has no SNMP settings; this is logged at level 2 and null is
			// returned.
			if (settings.isEmpty()) {
				OpManagerLogger.printLog(2, "No SNMP settings for " + device.getName());
				return null;
			}
			// If several rows match, only the first is read.
			Row row = settings.getFirstRow("SnmpSettings");
			SnmpTarget target = new SnmpTarget();
			// The DNS name is used only when polling by IP is off (the text "false" in any case)
			// and a DNS name exists; otherwise the IP address is used.
			target.setTargetHost("false".equalsIgnoreCase(device.getPollUsingIPAddress()) && device.getDnsName() != null ? device.getDnsName() : device.getIpAddress());
			target.setTargetPort(row.getInt("PORT"));
			target.setCommunity(row.getString("COMMUNITY"));
			target.setSnmpVersion(row.getInt("VERSION"));
			return target;
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Cannot read the SNMP settings of " + device.getName(), e);
			return null;
		}
	}
}
