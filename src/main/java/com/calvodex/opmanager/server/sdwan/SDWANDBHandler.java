/*
 * Every lookup except one goes through rows, which wraps DBQueryUtil.getRows and rethrows
 * SQLException as IllegalStateException. strings then reads the first column as text, and first
 * picks the first value or null. getEventPollingConfigurations alone uses the persistence
 * DataAccess API and returns a DataObject. Values are bound as "?" parameters, but the keyColumn
 * of getManagedDevices is joined into the SQL text, so it must name an SDWANDevice column such as
 * a MODELVS_KEYID value.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the SD-WAN tables: an entity's devices (SDWANDevice, keyed by the device's MOID), its
 * tunnels (SDWANTunnel) and its alarm-poll time (SDWANEventPollingConfigurations).
 */
public class SDWANDBHandler {

	private static final SDWANDBHandler INSTANCE = new SDWANDBHandler();

	public static SDWANDBHandler getInstance() {
		return INSTANCE;
	}

	public DataObject getEventPollingConfigurations(Long sdwanID) throws Exception {
		// Matches every row whose SDWANID equals the given id; the DataObject may hold none.
		return DataAccess.get("SDWANEventPollingConfigurations", new Criteria(new Column("SDWANEventPollingConfigurations", "SDWANID"), sdwanID, Criteria.EQUAL));
	}

	/** The keyColumn values (for example UUID) of the entity's managed devices, by device name. */
	public ArrayList<String> getManagedDevices(long sdwanID, String keyColumn) {
		// Only devices whose ManagedObject has MANAGED true are returned, sorted by device name;
		// an entity with none gives an empty list.
		return strings("SELECT d." + keyColumn + " FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE d.SDWANID = ? AND m.MANAGED ORDER BY m.NAME", sdwanID);
	}

	/** The system IP of the device, or null when the object is no SD-WAN device. */
	public String getSystemIP(long moId) {
		// When several rows share the MOID, the first one returned is taken.
		return first(strings("SELECT SYSTEMIP FROM SDWANDevice WHERE MOID = ?", moId));
	}

	/** The orchestrator's id of the named device, or null when it is no SD-WAN device. */
	public String getUUID(String moName) {
		return first(strings("SELECT d.UUID FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE m.NAME = ?", moName));
	}

	/** The name of the entity's device with that orchestrator id, or null. */
	public String getDeviceName(long sdwanID, String uuid) {
		return first(strings("SELECT m.NAME FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE d.SDWANID = ? AND d.UUID = ?", sdwanID, uuid));
	}

	/** The id of the SD-WAN the named entity or device belongs to, or null. */
	public Long getSDWANID(String moName) {
		// COALESCE prefers the device's SDWANID and falls back to the entity whose MOID is its
		// SDWANID; the scalar select always yields one row, whose value is null when neither
		// matches.
		List<Object[]> rows = rows("SELECT COALESCE((SELECT d.SDWANID FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE m.NAME = ?),"
				+ " (SELECT e.SDWANID FROM SDWANEntity e JOIN ManagedObject m ON m.MOID = e.SDWANID WHERE m.NAME = ?))", moName, moName);
		return (Long) rows.get(0)[0];
	}

	/** The name of the entity's device with that system IP, or null. */
	public String getDeviceNameBySystemIP(long sdwanID, String systemIP) {
		return first(strings("SELECT m.NAME FROM SDWANDevice d JOIN ManagedObject m ON m.MOID = d.MOID WHERE d.SDWANID = ? AND d.SYSTEMIP = ?", sdwanID, systemIP));
	}

	/** The name of the tunnel object of a device's tunnel (Aruba tunnel id, VeloCloud path id), or null. */
	public String getTunnelName(long sdwanID, String deviceID, String tunnelName) {
		return first(strings("SELECT NAME FROM SDWANTunnel WHERE SDWANID = ? AND DEVICEID = ? AND TUNNELNAME = ?", sdwanID, deviceID, tunnelName));
	}

	/** The name of the WAN link object of a device's interface, or null. */
	public String getWanLinkName(long sdwanID, String deviceID, String ifName) {
		return first(strings("SELECT NAME FROM SDWANInterface WHERE SDWANID = ? AND DEVICEID = ? AND IFNAME = ?", sdwanID, deviceID, ifName));
	}

	/** The logical ids of the peers the edge has tunnels to. */
	public ArrayList<String> getPeerLogicalIDForEdgeID(long sdwanID, String edgeUUID) {
		// DISTINCT with ORDER BY gives each peer id once, in sorted order.
		return strings("SELECT DISTINCT PEERID FROM SDWANTunnel WHERE SDWANID = ? AND DEVICEID = ? ORDER BY PEERID", sdwanID, edgeUUID);
	}

	static String first(List<String> values) {
		// An empty list gives null, and so does a null first value.
		return values.isEmpty() ? null : values.get(0);
	}

	/** The first column of the rows the query selects, as text. */
	ArrayList<String> strings(String sql, Object... params) {
		ArrayList<String> values = new ArrayList<>();
		for (Object[] row : rows(sql, params)) {
			// A NULL column stays null rather than turning into the text "null".
			values.add(row[0] == null ? null : row[0].toString());
		}
		return values;
	}

	/** The rows the query selects; a database failure is thrown unchecked. */
	List<Object[]> rows(String sql, Object... params) {
		try {
			return DBQueryUtil.getRows(sql, params);
		} catch (SQLException e) {
			// Unchecked, so callers need no throws clause; the SQL text is kept in the message.
			throw new IllegalStateException("Query failed: " + sql, e);
		}
	}
}
