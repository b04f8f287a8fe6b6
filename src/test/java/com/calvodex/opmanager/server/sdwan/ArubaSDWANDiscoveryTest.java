/*
 * Tests the discovery connector's login and logout, a full discovery, and the SDWANEventsHandler
 * poller that raises and clears alarms and requeues itself, all against SDWANOrchestratorStandIn
 * through SDWANStandIn. Before each test the database is reseeded and the cached auth and sessions
 * are cleared, so no HttpContext carries over from one test to the next. Connector results come
 * back in the builder's responseDataHolder under "result". Raised alarms land in the Alert table
 * with ENTITY formed from ALARM_CODE, the entity's MOID and the alarm id.
 */
package com.calvodex.opmanager.server.sdwan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.opmanager.server.restapi.RESTAPIExecutor;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.sdwan.SDWANOrchestratorStandIn;

/** Aruba login, logout, discovery, the alarm run and the alarm poller against the orchestrator stand-in. */
class ArubaSDWANDiscoveryTest {

	@BeforeEach
	void seed() throws Exception {
		SDWANStandIn.seed();
	}

	@AfterAll
	static void clean() throws Exception {
		SDWANStandIn.clean();
	}

	/**
	 * The connector needs its builder set before login or processRequest.
	 */
	private static HPEArubaSDWANRESTAPIDiscoveryConnector connector(RESTAPIInstanceBuilder builder) {
		HPEArubaSDWANRESTAPIDiscoveryConnector connector = new HPEArubaSDWANRESTAPIDiscoveryConnector();
		connector.setInstanceBuilder(builder);
		return connector;
	}

	/**
	 * A TreeSet, so comparisons ignore the order and duplicates of the returned alarms.
	 */
	private static Set<Object> ids(Map alarms) {
		return ((List<Map>) alarms.get("responseData")).stream().map(alarm -> alarm.get("id")).collect(Collectors.toCollection(TreeSet::new));
	}

	/** The entity's saved alarm poll time, as its rows. */
	private static List<List<Object>> pollTime(long sdwanID) throws Exception {
		// Returns rows rather than a scalar so that whole results can be compared; [[-1]] is the
		// value when no poll has been saved, as refusedLoginKeepsThePollTime shows.
		return SDWANStandIn.query("SELECT LASTPOLLEDTIME FROM SDWANEventPollingConfigurations WHERE SDWANID = ?", sdwanID);
	}

	/** The runs queued on the alarm pollers' shared scheduler. */
	private static int queued() throws Exception {
		// The Scheduler keeps its executor in a private field, so reflection reads it; the queue
		// size before and after a run shows whether the run scheduled another.
		Field executor = Scheduler.class.getDeclaredField("executor");
		executor.setAccessible(true);
		return ((ScheduledThreadPoolExecutor) executor.get(Scheduler.getScheduler("SDWAN_Events"))).getQueue().size();
	}

	@Test
	void loginCachesTheSessionAndLogoutEndsIt() throws Exception {
		RESTAPIInstanceBuilder refused = SDWANStandIn.arubaBuilder("alarms", "wrong");
		// A refused login must return "failure" and leave no session cached for the host.
		assertEquals("failure", connector(refused).login(refused, new HashMap<>()));
		assertNull(SDWANPollHandler.getInstance().getLocalContext("localhost"));

		RESTAPIInstanceBuilder builder = SDWANStandIn.arubaBuilder("alarms", "aruba-pass");
		Map<String, String> authParam = new HashMap<>();
		HPEArubaSDWANRESTAPIDiscoveryConnector connector = connector(builder);
		assertEquals("success", connector.login(builder, authParam));
		assertTrue(authParam.get("Cookie").startsWith("orchSession="));
		HttpContext session = SDWANPollHandler.getInstance().getLocalContext("localhost");
		// The context cached for the host must be the same object the builder holds.
		assertEquals(builder.localContext, session);

		assertTrue(connector.logout());
		assertNull(connector.builder);
		assertNull(SDWANPollHandler.getInstance().getLocalContext("localhost"));
		// Reusing the saved context after logout shows that the server ended the session, not only
		// the local cache.
		builder.localContext = session;
		String body = RESTAPIExecutor.getInstance().sendGET(new RESTAPIObject("edgeDevices", "/gms/rest/appliance", "GET"), builder);
		assertTrue(body.contains("You are not authenticated."));
	}

	@Test
	void discoveryCollectsDevicesGeoTopologyTunnelsWanLinksAndAlarms() throws Exception {
		RESTAPIInstanceBuilder builder = SDWANStandIn.arubaBuilder("rediscovery", "aruba-pass");
		HPEArubaSDWANRESTAPIDiscoveryConnector connector = connector(builder);
		assertEquals("success", connector.login(builder, new HashMap<>()));
		connector.processRequest();
		// Everything discovery collects is returned in this one map.
		Map result = (Map) builder.responseDataHolder.get("result");

		// 3.NE reports no state and is skipped; 1.NE's management address 0.0.0.0 gives way to its IP.
		assertEquals(List.of("0.NE", "1.NE", "2.NE"), result.get("deviceIds"));
		Map devices = (Map) ((Map) result.get("edgeDevices")).get("devicesMap");
		// devicesMap is keyed by each device's address, not by its id.
		assertEquals(Set.of("198.51.100.10", "192.0.2.20", "192.0.2.30"), devices.keySet());
		assertEquals(new BigDecimal("37.3861"), ((Map) ((Map) result.get("geoMap")).get("0.NE")).get("LATITUDE"));
		assertEquals(3, ((Map) result.get("geoMap")).size());
		List<Map> topology = (List<Map>) result.get("topology");
		// Each link becomes a "source>dest state" string, so the comparison ignores link order.
		assertEquals(Set.of("0.NE>1.NE Up", "0.NE>2.NE Down", "1.NE>0.NE Up"),
				topology.stream().map(link -> link.get("sourceKey") + ">" + link.get("destKey") + " " + link.get("dataKey")).collect(Collectors.toSet()));
		assertTrue(result.get("tunnelStatus") instanceof Map);
		List<SDWANTunnel> tunnels = (List<SDWANTunnel>) result.get("tunnels");
		SDWANTunnel down = tunnels.stream().filter(t -> t.getTunnelName().equals("tunnel_2")).findFirst().get();
		assertEquals(List.of(3, "Down", "198.51.100.10", "192.0.2.30", 100f),
				List.of(tunnels.size(), down.getTunnelState(), down.getLocalIP(), down.getRemoteIP(), down.getPacketLoss()));
		List<SDWANInterface> wanLinks = (List<SDWANInterface>) result.get("wanLinks");
		// Compared as a list, so the order in which interfaces are collected matters.
		assertEquals(List.of("0.NE wan0 Up", "0.NE wan1 Down", "0.NE lan0 Up", "1.NE wan0 Up", "2.NE wan0 Down"),
				wanLinks.stream().map(i -> i.getDeviceID() + " " + i.getifName() + " " + i.getLinkState()).collect(Collectors.toList()));
		// 102 is acknowledged.
		assertEquals(Set.of("101", "201"), ids((Map) result.get("alarms")));
	}

	@Test
	void alarmPollerRaisesActiveAlarmsAndSavesThePollTime() throws Exception {
		long sdwanID = SDWANStandIn.moid("aruba-orchestrator");
		// run() is called directly, so the poll, the alarm updates and the saved poll time are
		// complete when it returns.
		new SDWANEventsHandler("aruba-orchestrator", sdwanID).run();
		String code = SDWANConstants.ALARM_CODE + sdwanID;
		assertEquals(List.of(List.of(code + "_101", "ec-branch-1", 2, "Tunnel to_ec-branch-2 is down"), List.of(code + "_201", "aruba-orchestrator", 2, "The scheduled backup failed")),
				SDWANStandIn.query("SELECT ENTITY, SOURCE, SEVERITY, MESSAGE FROM Alert WHERE ALARMCODE = ? ORDER BY ENTITY", code));
		// The saved poll time must lie within the last 60000 ms, that is, it was written by this
		// run.
		long polled = (Long) pollTime(sdwanID).get(0).get(0);
		assertTrue(System.currentTimeMillis() - polled < 60000);

		// An alarm the orchestrator no longer lists is cleared; one raised before the last poll is not raised again.
		Map<String, Object> alarm = new HashMap<>(Map.of("id", "201", "entry_time", polled - 1, "rule_name_display", "x", "message", "x"));
		HashMap<String, Object> alarms = new HashMap<>(Map.of("sdwanID", sdwanID, "lastPolledTime", polled, "responseData", new ArrayList<>(List.of(alarm))));
		SDWANDiscoveryHandler.getInstance().handleAlarms(null, alarms);
		// 101 moves to severity 5 because it is no longer listed, while 201 stays at 2 because its
		// entry time is before lastPolledTime; the MESSAGE filter drops any row carrying the new
		// "x" message.
		assertEquals(List.of(List.of(code + "_101", 5), List.of(code + "_201", 2)),
				SDWANStandIn.query("SELECT ENTITY, SEVERITY FROM Alert WHERE ALARMCODE = ? AND MESSAGE <> 'x' ORDER BY ENTITY", code));
	}

	@Test
	void emptyAlarmListClearsTheRaisedAlarms() throws Exception {
		long sdwanID = SDWANStandIn.moid("aruba-orchestrator");
		new SDWANEventsHandler("aruba-orchestrator", sdwanID).run();
		// Copies the data file with both alarm lists emptied and serves it from a second
		// SDWANOrchestratorStandIn on a free port.
		JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/standin/sdwan/orchestrator-data.json")));
		data.getJSONObject("aruba").put("applianceAlarms", new JSONArray()).put("orchestratorAlarms", new JSONArray());
		SDWANOrchestratorStandIn empty = new SDWANOrchestratorStandIn(Files.writeString(Files.createTempFile("orchestrator", ".json"), data.toString()).toString());
		SDWANStandIn.sql("UPDATE RESTAPICredential SET PORT = " + empty.start(0) + " WHERE CREDENTIALNAME = 'aruba-admin'");
		// The second run sees no alarms, so both previously raised ones must be cleared to
		// severity 5.
		new SDWANEventsHandler("aruba-orchestrator", sdwanID).run();
		// Stopped before the assertions, so the extra server does not outlive the test even though
		// the credential still points at its port until the next seed.
		empty.stop();
		String code = SDWANConstants.ALARM_CODE + sdwanID;
		assertEquals(List.of(List.of(code + "_101", 5), List.of(code + "_201", 5)), SDWANStandIn.query("SELECT ENTITY, SEVERITY FROM Alert WHERE ALARMCODE = ? ORDER BY ENTITY", code));
	}

	@Test
	void refusedLoginKeepsThePollTime() throws Exception {
		long sdwanID = SDWANStandIn.moid("aruba-orchestrator");
		// With the wrong password the login is refused, and the poll time must stay at its unsaved
		// value.
		SDWANStandIn.sql("UPDATE RESTAPICredential SET PASSWORD = 'wrong' WHERE CREDENTIALNAME = 'aruba-admin'");
		new SDWANEventsHandler("aruba-orchestrator", sdwanID).run();
		assertEquals(List.of(List.of(-1L)), pollTime(sdwanID));
	}

	@Test
	void unreachableOrchestratorIsPolledAgainFromTheLastPollTime() throws Exception {
		long sdwanID = SDWANStandIn.moid("aruba-orchestrator");
		SDWANEventsHandler handler = new SDWANEventsHandler("aruba-orchestrator", sdwanID);
		handler.run();
		List<List<Object>> polled = pollTime(sdwanID);
		// Nothing listens on port 1, so the next run cannot reach the orchestrator; it must queue
		// exactly one more run and leave the saved poll time as it was.
		SDWANStandIn.sql("UPDATE RESTAPICredential SET PORT = 1 WHERE CREDENTIALNAME = 'aruba-admin'");
		int queued = queued();
		handler.run();
		assertEquals(queued + 1, queued());
		assertEquals(polled, pollTime(sdwanID));
	}

	@Test
	void deletedEntityLeavesTheOtherPollsQueued() throws Exception {
		SDWANEventsHandler handler = new SDWANEventsHandler("aruba-orchestrator", SDWANStandIn.moid("aruba-orchestrator"));
		int queued = queued();
		// With the entity's ManagedObject row gone, the run must not queue itself again, so the
		// queue size stays the same.
		SDWANStandIn.sql("DELETE FROM ManagedObject WHERE NAME = 'aruba-orchestrator'");
		handler.run();
		assertEquals(queued, queued());
	}

	@Test
	void expiredSessionLogsInOnceAgain() throws Exception {
		RESTAPIInstanceBuilder builder = SDWANStandIn.arubaBuilder("alarms", "aruba-pass");
		// Device ids the alarm collection works on in this test.
		builder.apiAddnlProps.put("deviceIds", new ArrayList<>(List.of("0.NE", "1.NE")));
		HPEArubaSDWANRESTAPIDiscoveryConnector connector = connector(builder);
		connector.login(builder, new HashMap<>());
		HttpContext expired = builder.localContext;
		// The server forgets every session, so processRequest must log in again, caching a new
		// context, and still return both alarms.
		SDWANStandIn.standIn.expireSessions();
		connector.processRequest();
		assertNotSame(expired, SDWANPollHandler.getInstance().getLocalContext("localhost"));
		assertEquals(Set.of("101", "201"), ids((Map) ((Map) builder.responseDataHolder.get("result")).get("alarms")));
	}
}
