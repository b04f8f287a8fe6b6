/*
 * Stand-in for the switch port mapper's helpers (not served by any registry). Each switch the
 * mapper knows is a row of SPMSwitchConfig: its CONFIGID, the MOID of its device and SWITCHNAME,
 * the address it is reached by (the device's IP address, or its DNS name when it is not polled
 * by IP address).
 */
package com.adventnet.netutils.spm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public class SPMUtil {

	private static final String TABLE = "SPMSwitchConfig";

	/** The switch's config id, or null when the device (or no device) is not a switch of the mapper. */
	public static Long getConfigIDWithMoID(Long moId) throws DataAccessException {
		return moId == null ? null : configId(new Criteria(new Column(TABLE, "MOID"), moId, Criteria.EQUAL));
	}

	/** The config id of the switch known by this IP address or DNS name, or null. */
	public static Long getConfigIdWithoutIPResTable(String ipAddress, String dnsName) throws DataAccessException {
		return configId(new Criteria(new Column(TABLE, "SWITCHNAME"), new String[] {ipAddress, dnsName}, Criteria.IN));
	}

	/** Renames the switch to its IP address when pollUsingIp is "true", else to its DNS name. */
	public static void updateSwitchNameinSPM(String pollUsingIp, String ipAddress, String dnsName, Long configId) throws DataAccessException {
		if (configId == null) {
			return;
		}
		UpdateQuery query = new UpdateQueryImpl(TABLE);
		query.setUpdateColumn("SWITCHNAME", "true".equalsIgnoreCase(pollUsingIp) ? ipAddress : dnsName);
		query.setCriteria(new Criteria(new Column(TABLE, "CONFIGID"), configId, Criteria.EQUAL));
		DataAccess.update(query);
	}

	private static Long configId(Criteria criteria) throws DataAccessException {
		DataObject dataObject = DataAccess.get(TABLE, criteria);
		return dataObject.isEmpty() ? null : dataObject.getFirstRow(TABLE).getLong("CONFIGID");
	}
}
