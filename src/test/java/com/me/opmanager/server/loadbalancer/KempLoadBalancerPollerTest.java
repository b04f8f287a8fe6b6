/*
 * Integration tests for one poll of a Kemp load balancer: each test stores a load-balancer device
 * and its virtual services or real servers as topology objects. The SNMP agent answers from a data
 * file that the test rewrites between polls. The poller is then run once, synchronously, on the
 * test thread. The tests check the alarms raised per entity, the stored object, the load-balancer
 * cache and the database row. Setup must finish before any poll, because the poller finds the
 * agent's port only through the SnmpSettings row written there.
 */
package com.me.opmanager.server.loadbalancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.snmp.SnmpAgent;

/** Polls of one Kemp load balancer answered by the SNMP agent stand-in. */
class KempLoadBalancerPollerTest {

	/**
	 * OID prefixes of the state columns; a data line appends the object's SNMP index, so VS + ".1
	 * i 2" gives index 1 the state 2.
	 */
	private static final String VS = KempLoadBalancerConstants.VS_STATE;
	private static final String RS = KempLoadBalancerConstants.RS_STATE;

	/**
	 * A fresh name per test keeps rows from other runs apart, and teardown deletes every object
	 * whose name starts with it: the device and each child named lb + "_" + name.
	 */
	private final String lb = "kemp" + System.nanoTime();
	private Path data;
	private SnmpAgent agent;
	private TopoAPI topo;

	@BeforeEach
	void loadBalancerWithItsAgent() throws Exception {
		TestServer.port();
		topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		data = Files.createTempFile("kemp", ".data");
		// The file is written before the agent starts so that its first answer already reports
		// index 1 as state 1, the same value add gives each object; tests that never call answer
		// rely on it.
		answer(VS + ".1 i 1");
		agent = new SnmpAgent("kemp", data);
		// Port 0 lets the agent take any free port; the port it returns is what the SnmpSettings
		// row below gives the poller.
		int port = agent.start(0);
		OpManagerObject device = new OpManagerObject();
		device.setProperties(props("name", lb, "displayName", "LoadMaster", "ipAddress", "127.0.0.1", "category", "LoadBalancer", "sysOID", KempLoadBalancerConstants.ENTERPRISE_OID + ".250.10"));
		topo.addObject(device);
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("INSERT INTO SnmpSettings (NAME, PORT, COMMUNITY, VERSION) VALUES (?, ?, 'kemp', 1)")) {
			ps.setString(1, lb);
			ps.setInt(2, port);
			ps.executeUpdate();
		}
	}

	@AfterEach
	void stopAgentAndRemoveTheLoadBalancer() throws Exception {
		agent.stop();
		Files.delete(data);
		try (PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement("DELETE FROM ManagedObject WHERE NAME LIKE ?")) {
			ps.setString(1, lb + "%");
			ps.executeUpdate();
		}
	}

	/**
	 * Reads the arguments as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Properties props(String... pairs) {
		Properties props = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			props.setProperty(pairs[i], pairs[i + 1]);
		}
		return props;
	}

	/** Writes the agent's data file (one "<oid> i <state>" line each), newer than the last. */
	private void answer(String... lines) throws Exception {
		Files.writeString(data, String.join("\n", lines) + "\n");
		// The modification time is set ahead of the clock by one second per line plus 0 to 999 ms
		// from nanoTime; four lines written at time t get a time between t + 4000 and t + 4999 ms.
		Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() + 1000L * lines.length + System.nanoTime() % 1000));
	}

	/**
	 * Every object starts in state 1 (In Service in the alarm messages) under the given state key.
	 * The pairs in more are merged last, so they can add flags or override these keys. The
	 * returned MoID is the suffix of the object's alarm entity, e.g. KEMP_VS_ + id.
	 */
	private long add(ManagedObject object, String name, int index, String stateKey, String... more) throws Exception {
		Properties props = props("name", lb + "_" + name, "displayName", name, "lbName", lb, "snmpIndex", String.valueOf(index), stateKey, "1");
		props.putAll(props(more));
		object.setProperties(props);
		topo.addObject(object);
		return object.getMoID();
	}

	private void poll() throws Exception {
		// Reloads the device from the topology, so each poll sees the objects as the last poll
		// stored them.
		new KempLoadBalancerPoller((OpManagerObject) topo.getByName(lb)).run();
	}

	private static AlarmCache alarm(String entity) {
		// Gives null when the entity has no current alarm, which is how the tests show that no
		// event was raised.
		return EventMgr.emgr.getCurrentAlarm(entity);
	}

	@Test
	void aStateChangeRaisesItsEventAndUpdatesObjectAndCacheAndAnUnchangedStateRaisesNothing() throws Exception {
		long web = add(new KempVSObject(), "web", 1, "vsState");
		long mail = add(new KempVSObject(), "mail", 2, "vsState");
		long quiet = add(new KempVSObject(), "quiet", 3, "vsState", "alertDisabled", "true");
		long server = add(new KempRSObject(), "server", 7, "rsState");
		// Index 1 goes from 1 to 2, index 2 stays at 1, and index 3 changes but has alerts
		// disabled. Real server 7 goes from 1 to 3.
		answer(VS + ".1 i 2", VS + ".2 i 1", VS + ".3 i 2", RS + ".7 i 3");
		poll();

		assertEquals("Virtual service web changed its state from In Service to Out Of Service.", alarm("KEMP_VS_" + web).getMessage());
		assertEquals(1, alarm("KEMP_VS_" + web).getSeverity());
		KempVSObject stored = (KempVSObject) topo.getByName(lb + "_web");
		assertEquals(2, stored.getVsState());
		assertEquals(1, stored.getStatus());
		assertEquals(2, stored.getState());
		assertEquals(2, LoadBalancerUtil.getInstance().getKempVSFromCache(lb).get(web).get("vsState"));
		assertEquals(2, DBQueryUtil.getFirstValue("SELECT VSSTATE FROM KempVSObject WHERE NAME = ?", lb + "_web"));
		assertEquals("Real server server changed its state from In Service to Failed.", alarm("KEMP_RS_" + server).getMessage());
		assertEquals(3, ((KempRSObject) topo.getByName(lb + "_server")).getRsState());

		// An unchanged state raises nothing. A disabled service raises nothing and, as the next
		// assertion shows, also keeps its stored state.
		assertNull(alarm("KEMP_VS_" + mail));
		assertNull(alarm("KEMP_VS_" + quiet));
		assertEquals(1, ((KempVSObject) topo.getByName(lb + "_quiet")).getVsState());
		// A second poll with the same answers must not add a second event for web; the count stays
		// 1.
		poll();
		assertEquals(1L, DBQueryUtil.getFirstValue("SELECT COUNT(*) FROM Event WHERE ENTITY = ?", "KEMP_VS_" + web));
	}

	@Test
	void aServiceMissingFromTheWalkIsNotRespondingUntilItIsReportedAgain() throws Exception {
		long web = add(new KempVSObject(), "web", 1, "vsState");
		long gone = add(new KempVSObject(), "gone", 2, "vsState");
		// Only index 1 is in the data file written during setup, so index 2 is absent from the
		// walk.
		poll();
		KempVSObject missing = (KempVSObject) topo.getByName(lb + "_gone");
		assertFalse(missing.getResponseState());
		assertEquals(KempLoadBalancerConstants.NOT_RESPONDING, missing.getVsState());
		assertEquals("Virtual service gone changed its state from In Service to Not Responding.", alarm("KEMP_VS_" + gone).getMessage());
		assertNull(alarm("KEMP_VS_" + web));

		// Once index 2 is reported again, the object responds again and a clear (severity 5)
		// replaces the Not Responding alarm.
		answer(VS + ".1 i 1", VS + ".2 i 1");
		poll();
		assertTrue(((KempVSObject) topo.getByName(lb + "_gone")).getResponseState());
		assertEquals(5, alarm("KEMP_VS_" + gone).getSeverity());
		assertEquals("Virtual service gone changed its state from Not Responding to In Service.", alarm("KEMP_VS_" + gone).getMessage());
	}

	@Test
	void aDeletedIndexIsSkipped() throws Exception {
		// The deleted object keeps its state 1 even though the walk reports 2 for its index, while
		// web at index 2 is updated in both the object and the cache.
		add(new KempVSObject(), "old", 1, "vsState", "deleted", "true");
		long web = add(new KempVSObject(), "web", 2, "vsState");
		answer(VS + ".1 i 2", VS + ".2 i 2");
		poll();
		assertEquals(1, ((KempVSObject) topo.getByName(lb + "_old")).getVsState());
		assertEquals(2, ((KempVSObject) topo.getByName(lb + "_web")).getVsState());
		assertEquals(2, LoadBalancerUtil.getInstance().getKempVSFromCache(lb).get(web).get("vsState"));
	}
}
