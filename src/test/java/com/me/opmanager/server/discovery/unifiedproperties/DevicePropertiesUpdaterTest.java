/*
 * Tests DevicePropertiesUpdater, which keeps one DeviceProperties row per device name. The tests
 * add and merge rows from maps, update them from a topology object or a DeviceProperties bean,
 * read them back by name or display name, delete them, and check the merge and MAC helpers. The
 * checks read columns straight from the database through sql, so they test what was stored, not
 * what the updater holds in memory. All tests share the server that TestServer.port starts and the
 * one UPDATER instance.
 */
package com.me.opmanager.server.discovery.unifiedproperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.snmp.SnmpAgent;

class DevicePropertiesUpdaterTest {

	/**
	 * A base-36 suffix that keeps each run's device names apart from rows left by earlier runs.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static final DevicePropertiesUpdater UPDATER = DevicePropertiesUpdater.getInstance();

	@BeforeAll
	static void startServer() throws Exception {
		TestServer.port();
		// device gives every row MOID 7 by default, so rows that earlier runs left with that MOID
		// are cleared first.
		sql("DELETE FROM DeviceProperties WHERE MOID = 7");
	}

	private static HashMap<String, Object> device(String name, Object... keyValues) {
		HashMap<String, Object> device = new HashMap<>(Map.of("moName", name, "moId", 7L, "ipAddress", "10.1.2.3"));
		for (int i = 0; i < keyValues.length; i += 2) {
			device.put((String) keyValues[i], keyValues[i + 1]);
		}
		return device;
	}

	private static Object column(String name, String column) throws Exception {
		return sql("SELECT " + column + " FROM DeviceProperties WHERE NAME = ?", name);
	}

	private static Object sql(String query, Object... params) throws Exception {
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			// execute returns false for an update, so statements that change rows give null.
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			// Returns the first column of the first row, or null when the query finds no row.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Test
	void addThenMergeByNameAndReadBack() throws Exception {
		String name = "dp-add-" + RUN;
		UPDATER.addDeviceDetails(List.of(device(name, "displayName", "Core", "sysName", "core-sw")));
		assertEquals(167838211L, column(name, "IPADDRINLONG"));
		assertNull(column(name, "MACADDRESS"));

		// The second add merges into the same row: the empty sysName leaves "core-sw", the text
		// "null" clears dnsName, and the hyphenated MAC is stored upper-case with colons.
		UPDATER.addDeviceDetails(device(name, "displayName", "Core 2", "sysName", "", "dnsName", "null", "macAddress", "00-1a-2b-3c-4d-5e"));
		assertEquals("Core 2", column(name, "DISPLAYNAME"));
		assertEquals("core-sw", column(name, "SYSNAME"));
		assertNull(column(name, "DNSNAME"));
		assertEquals("00:1A:2B:3C:4D:5E", column(name, "MACADDRESS"));

		// The full list is keyed by the MOID as a string and carries no searchKey. Only a lookup
		// by key adds one.
		Map<?, ?> all = (Map<?, ?>) UPDATER.getAllDeviceProperties().get("7");
		assertTrue(all != null && all.get("searchKey") == null);
		for (String key : new String[] {name, "Core 2"}) {
			Map<?, ?> found = UPDATER.getDeviceProperties(key);
			// Other rows may also match, so the check picks this test's row by moName.
			Map<?, ?> row = (Map<?, ?>) found.values().stream().filter(r -> name.equals(((Map<?, ?>) r).get("moName"))).findFirst().get();
			assertEquals(key, row.get("searchKey"));
			// A lookup by name reports moName as the matched column, and a lookup by display name
			// reports displayName.
			assertEquals(key.equals(name) ? "moName" : "displayName", row.get("matchedColName"));
			// The null DNSNAME is read back as an empty string.
			assertEquals("", row.get("dnsName"));
		}
	}

	@Test
	void addReadsLocationAndContactFromTheAgent(@TempDir Path dir) throws Exception {
		// The agent is served from this file, one object per line with its type and value. The
		// contact value carries markup that is expected to be removed before it is stored.
		Path data = Files.writeString(dir.resolve("agent.data"), "1.3.6.1.2.1.1.4.0 s <b>NOC</b> desk\n1.3.6.1.2.1.1.6.0 s Lab 3\n");
		SnmpAgent agent = new SnmpAgent("secret", data);
		int port = agent.start(0);
		try {
			String name = "dp-snmp-" + RUN;
			OpManagerObject mo = new OpManagerObject();
			Properties props = new Properties();
			props.putAll(Map.of("name", name, "ipAddress", "127.0.0.1", "pollUsingIPAddress", "true"));
			mo.setProperties(props);
			((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
			// The SNMP settings point the device at the local agent's port, with the same
			// community the agent was given.
			sql("INSERT INTO SnmpSettings (NAME, PORT, COMMUNITY, VERSION) VALUES (?, ?, 'secret', 1)", name, port);

			// isSNMP makes the add read location and contact from the agent. The moId is taken
			// from the topology object.
			UPDATER.addDeviceDetails(device(name, "isSNMP", "TRUE", "moId", mo.getMoID()));
			assertEquals("Lab 3", column(name, "SYSLOCATION"));
			assertEquals("NOC desk", column(name, "SYSCONTACT"));
		} finally {
			agent.stop();
		}
	}

	@Test
	void updateFromTopologyObjectAddsMissingRowAndAuditsSwitchChanges() throws Exception {
		String name = "dp-mo-" + RUN;
		long moId = System.nanoTime();
		sql("INSERT INTO Vendor (NAME) VALUES ('Acme-" + RUN + "')");
		Object vendorId = sql("SELECT VENDORID FROM Vendor WHERE NAME = ?", "Acme-" + RUN);
		// The switch is first known by its DNS name, sw1.lab, which the update below is expected
		// to change.
		sql("INSERT INTO SPMSwitchConfig (MOID, SWITCHNAME) VALUES (?, 'sw1.lab')", moId);
		OpManagerObject mo = new OpManagerObject();
		Properties props = new Properties();
		props.putAll(Map.of("name", name, "moid", "" + moId, "displayName", "Old", "ipAddress", "10.0.0.9", "dnsName", "sw1.lab",
				"pollUsingIPAddress", "false", "macAddress", "0011.2233.4455", "type", "Catalyst", "vendorID", "" + vendorId));
		mo.setProperties(props);
		// The row does not exist yet, so this update adds it from the object's properties even
		// though only sysName is listed as changed. The vendor id is stored as the vendor's name.
		UPDATER.updateDeviceDetails(mo, new Vector<>(List.of("sysName")), "OPM");
		assertEquals("Old", column(name, "DISPLAYNAME"));
		assertEquals("Acme-" + RUN, column(name, "VENDOR"));

		props.putAll(Map.of("displayName", "Core", "pollUsingIPAddress", "true", "ipAddress", "10.0.0.10"));
		mo.setProperties(props);
		// The changed keys are given in mixed case, such as "POLLUSINGIPADDRESS" and "macaddress",
		// and all of them are still applied.
		UPDATER.updateDeviceDetails(mo, new Vector<>(List.of("ipAddress", "displayName", "POLLUSINGIPADDRESS", "macaddress", "type")), "OPM");
		assertEquals("Core", column(name, "DISPLAYNAME"));
		assertEquals(167772170L, column(name, "IPADDRINLONG"));
		assertEquals("true", column(name, "POLLUSINGIPADDRESS"));
		// The dotted form "0011.2233.4455" is stored in the same colon form as the hyphenated one.
		assertEquals("00:11:22:33:44:55", column(name, "MACADDRESS"));
		assertEquals("Catalyst", column(name, "MODEL"));
		// Now that the device is polled by IP, the switch config takes the IP address in place of
		// the DNS name.
		assertEquals("10.0.0.10", sql("SELECT SWITCHNAME FROM SPMSwitchConfig WHERE MOID = ?", moId));
		// The audit rows are kept under the old display name, with the arguments joined by "@@@".
		assertEquals("Old@@@Core@@@10.0.0.10", sql("SELECT I18NARGS FROM ModuleAudit WHERE RESOURCENAME = 'Old' AND I18NKEY = ?", "opu.common.spm.modify.displayName"));
		assertEquals("DNS@@@IP Address@@@10.0.0.10", sql("SELECT I18NARGS FROM ModuleAudit WHERE RESOURCENAME = 'Old' AND I18NKEY = ?", "opu.common.spm.modify.pollUsingIp"));
	}

	@Test
	void updateFromBeanWritesOnlyChangedKeysAndSanitisesDisplayName() throws Exception {
		String name = "dp-bean-" + RUN;
		UPDATER.addDeviceDetails(device(name, "sysName", "Edge", "category", "Router"));
		DeviceProperties bean = new DeviceProperties(name);
		// "EDGE" differs from the stored "Edge" only in case, so it is not counted as a change:
		// sysName is left out of the modified keys and the column stays "Edge".
		bean.setSysName("EDGE");
		bean.setDisplayName("core(1);a");
		bean.setPollUsingIpAddress(true);
		bean.setRamSize(4096L);
		assertTrue(UPDATER.updateDeviceDetails(bean, "OPM"));
		assertEquals(Set.of("displayName", "POLLUSINGIPADDRESS", "ramSize"), bean.getModifiedkeys());
		assertEquals("Edge", column(name, "SYSNAME"));
		// Each of "(", ")" and ";" becomes "-", so "core(1);a" becomes "core-1--a".
		assertEquals("core-1--a", column(name, "DISPLAYNAME"));
		assertEquals("true", column(name, "POLLUSINGIPADDRESS"));
		assertEquals(4096L, column(name, "RAMSIZE"));

		DeviceProperties same = new DeviceProperties(name);
		// Category "router" against the stored "Router" is also a case-only difference. Together
		// with setActive it counts as no change, so the update returns false.
		same.setCategory("router");
		same.setActive(true);
		assertFalse(UPDATER.updateDeviceDetails(same, "OPM"));
		assertFalse(UPDATER.updateDeviceDetails(new DeviceProperties(name), "OPM"));
		// An empty bean and a null bean both return false and write nothing.
		assertFalse(UPDATER.updateDeviceDetails((DeviceProperties) null, "OPM"));
	}

	@Test
	void mergeCopiesOnlyRealValuesAndNeverAnUnknownModel() throws Exception {
		Row stored = new Row("DeviceProperties");
		stored.set("MODEL", "C9300");
		stored.set("SYSNAME", "a");
		Row incoming = new Row("DeviceProperties");
		incoming.set("MODEL", "unknown");
		incoming.set("SYSNAME", "A");
		// The incoming row is merged into the stored one. Here SYSNAME "a" is replaced by "A" even
		// though only the case differs, while MODEL "unknown" is never copied over "C9300".
		UPDATER.compareAndUpdateRow(incoming, stored);
		assertEquals("{MODEL=C9300, SYSNAME=A}", stored.toString().replace("DeviceProperties", ""));
	}

	@Test
	void deleteByName() throws Exception {
		String name = "dp-del-" + RUN;
		UPDATER.addDeviceDetails(device(name));
		UPDATER.deleteDeviceDetails(name, "OPM");
		assertTrue(UPDATER.getDeviceProperties(name).isEmpty());
	}

	@Test
	void macKeepsTheFirstOfAListInOneForm() {
		// Only the first MAC of a comma-separated list is kept, upper-cased.
		assertEquals("AA:BB:CC:00:11:22", UPDATER.getMac("aa:bb:cc:00:11:22,11:22:33:44:55:66"));
		assertNull(UPDATER.getMac(null));
		// Null gives null, and a single space comes back unchanged.
		assertEquals(" ", UPDATER.getMac(" "));
	}
}
