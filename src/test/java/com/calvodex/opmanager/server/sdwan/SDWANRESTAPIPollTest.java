/*
 * Runs SDWANRESTAPIPoll as the poll engine would, for PolledData rows seeded by SDWANStandIn, and
 * checks what it writes: values in today's raw table, ManagedObject statuses, alerts and the next
 * poll time. pd() finds a row by name, agent and key, and stored() reads only values written since
 * started. Tests reset started before a poll whose values they want to see fresh. Some tests
 * subclass the poll to watch or replace executeAPI and login.
 */
package com.calvodex.opmanager.server.sdwan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SD-WAN polls as the poll engine runs them, against the orchestrator stand-in. */
class SDWANRESTAPIPollTest {

	/**
	 * Start of the current window; raw rows with an older TTIME, such as those from earlier tests,
	 * are ignored.
	 */
	private long started;

	@BeforeEach
	void seed() throws Exception {
		SDWANStandIn.seed();
		started = System.currentTimeMillis();
	}

	@AfterAll
	static void clean() throws Exception {
		SDWANStandIn.clean();
	}

	private static PolledData pd(String name, String agent) throws Exception {
		// The key is the name, the lowercased agent and the poll key joined by tabs; "stat" uses
		// the key SPOLL and every other name reuses itself, for example "stat\tec-hq\tSPOLL".
		return ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolledData(name + "\t" + agent.toLowerCase() + "\t" + ("stat".equals(name) ? "SPOLL" : name));
	}

	private static void poll(String name, String agent) throws Exception {
		new SDWANRESTAPIPoll(pd(name, agent)).run();
	}

	/** instance to value of what the poll stored since the test began. */
	private Map<Object, Object> stored(String name, String agent) throws Exception {
		// A later row for the same instance overwrites an earlier one, so only the last value
		// stored in the window is kept.
		Map<Object, Object> values = new TreeMap<>();
		for (List<Object> row : SDWANStandIn.query("SELECT INSTANCE, VAL FROM " + ReportUtil.getInstance().getTodayRawTableName() + " WHERE POLLID = ? AND TTIME >= ?",
				pd(name, agent).getId(), started)) {
			values.put(row.get(0), row.get(1));
		}
		return values;
	}

	private static Map<Object, Object> statuses(String... names) throws Exception {
		Map<Object, Object> statuses = new TreeMap<>();
		for (String name : names) {
			// Assumes every name exists; get(0) throws if the query returns no row.
			statuses.put(name, SDWANStandIn.query("SELECT STATUS FROM ManagedObject WHERE NAME = ?", name).get(0).get(0));
		}
		return statuses;
	}

	@Test
	void arubaStatusPollSetsDeviceTunnelAndWanLinkStatus() throws Exception {
		poll("stat", "aruba-orchestrator");
		// The status poll stores one reachability value per device, 1.0 or 0.0.
		assertEquals(Map.of("ec-hq", 1.0, "ec-branch-1", 1.0, "ec-branch-2", 0.0), stored("stat", "aruba-orchestrator"));
		// The same poll also updates ManagedObject STATUS for devices, tunnels and WAN links, all
		// named "device:item".
		assertEquals(Map.of("ec-hq", 5, "ec-branch-2", 1, "ec-hq:tunnel_1", 5, "ec-hq:tunnel_2", 1, "ec-hq:wan0", 5, "ec-hq:wan1", 1, "ec-branch-2:wan0", 1),
				statuses("ec-hq", "ec-branch-2", "ec-hq:tunnel_1", "ec-hq:tunnel_2", "ec-hq:wan0", "ec-hq:wan1", "ec-branch-2:wan0"));
		assertEquals(List.of(List.of(1, "ec-branch-2 is now unreachable.")), SDWANStandIn.query("SELECT SEVERITY, MESSAGE FROM Alert WHERE ENTITY = 'ec-branch-2'"));
		// The next poll time must be at least 300000 ms, five minutes, after the test began.
		assertTrue(pd("stat", "aruba-orchestrator").getTimeVal() >= started + 300000);
	}

	@Test
	void deviceCpuAndMemoryMonitors() throws Exception {
		poll("api-SPSDCPUUtilization", "ec-hq");
		poll("api-SPSDMemoryUtilization", "ec-branch-1");
		// Single-value monitors are stored under the empty instance.
		assertEquals(Map.of("", 16.5), stored("api-SPSDCPUUtilization", "ec-hq"));
		assertEquals(Map.of("", 75.0), stored("api-SPSDMemoryUtilization", "ec-branch-1"));
	}

	@Test
	void arubaTunnelMetricsOfAnEntityOrOfOneDevice() throws Exception {
		for (String metric : new String[] {"api-SPSDTJitter", "api-SPSDTLatency", "api-SPSDTPacketLoss"}) {
			poll(metric, "aruba-orchestrator");
		}
		// An entity-level tunnel poll stores each tunnel's value under its own "device:tunnel"
		// agent.
		assertEquals(Map.of("", 1.25), stored("api-SPSDTJitter", "ec-hq:tunnel_1"));
		assertEquals(Map.of("", 13.0), stored("api-SPSDTLatency", "ec-branch-1:tunnel_1"));
		assertEquals(Map.of("", 100.0), stored("api-SPSDTPacketLoss", "ec-hq:tunnel_2"));

		// A device's own poll asks for its tunnels alone.
		SDWANStandIn.sql("UPDATE PolledData SET AGENT = 'ec-branch-1' WHERE NAME = 'api-SPSDTJitter' AND AGENT = 'aruba-orchestrator'");
		started = System.currentTimeMillis();
		poll("api-SPSDTJitter", "ec-branch-1");
		assertEquals(Map.of("", 1.5), stored("api-SPSDTJitter", "ec-branch-1:tunnel_1"));
		// Nothing is stored for the other device's tunnel, because the device poll asks only for
		// its own tunnels.
		assertEquals(Map.of(), stored("api-SPSDTJitter", "ec-hq:tunnel_1"));
	}

	@Test
	void tunnelWindowIsThePeriodOr900Seconds() throws Exception {
		// Both updates run in one execute call as semicolon-separated statements.
		SDWANStandIn.sql("UPDATE PolledData SET PERIOD = 0 WHERE NAME = 'api-SPSDTLatency'; UPDATE PolledData SET PERIOD = 600 WHERE NAME = 'api-SPSDTJitter'");
		Map<String, Object> windows = new TreeMap<>();
		for (String name : new String[] {"api-SPSDTJitter", "api-SPSDTLatency"}) {
			new SDWANRESTAPIPoll(pd(name, "aruba-orchestrator")) {
				@Override
				protected String executeAPI(RESTAPIObject api) {
					// Records the window each request asks for as endTime minus startTime.
					windows.put(name, (Long) api.requestParams.get("endTime") - (Long) api.requestParams.get("startTime"));
					return super.executeAPI(api);
				}
			}.run();
		}
		// PERIOD 600 gives a 600-unit window, while PERIOD 0 falls back to 900.
		assertEquals(Map.of("api-SPSDTJitter", 600L, "api-SPSDTLatency", 900L), windows);
	}

	@Test
	void veloCloudStatusMonitorsAndPerPeerTunnels() throws Exception {
		poll("stat", "velocloud-orchestrator");
		poll("api-VCSDCPUUtilization", "vce-hq");
		poll("api-VCSDTStatus", "vce-hq");
		poll("api-VCSDTLatency", "vce-hq");
		assertEquals(Map.of("vce-hq", 5, "vce-branch", 1, "vce-hq:GE3", 5, "vce-hq:GE4", 1, "vce-hq:hq-GE3-br-GE3", 5, "vce-hq:hq-GE4-br-GE3", 1),
				statuses("vce-hq", "vce-branch", "vce-hq:GE3", "vce-hq:GE4", "vce-hq:hq-GE3-br-GE3", "vce-hq:hq-GE4-br-GE3"));
		assertEquals(Map.of("", 23.5), stored("api-VCSDCPUUtilization", "vce-hq"));
		assertEquals(Map.of("vce-hq:hq-GE3-br-GE3", 1.0, "vce-hq:hq-GE4-br-GE3", 0.0), stored("api-VCSDTStatus", "vce-hq"));
		assertEquals(Map.of("", 15.25), stored("api-VCSDTLatency", "vce-hq:hq-GE3-br-GE3"));
	}

	@Test
	void sessionRefusedForTheTunnelStatusLogsInThreeTimesMore() throws Exception {
		// An array, so the anonymous subclass can increment the count.
		int[] logins = {0};
		new SDWANRESTAPIPoll(pd("stat", "aruba-orchestrator")) {
			@Override
			public String login() throws Exception {
				logins[0]++;
				return super.login();
			}

			@Override
			protected String executeAPI(RESTAPIObject api) {
				// Every tunnelStatus request is answered as unauthenticated; all other requests go
				// through normally.
				return "tunnelStatus".equals(api.apiName) ? "You are not authenticated." : super.executeAPI(api);
			}
		}.run();
		// One initial login plus three retries gives 4.
		assertEquals(4, logins[0]);
	}

	@Test
	void expiredSessionLogsInAgain() throws Exception {
		poll("api-SPSDTJitter", "aruba-orchestrator");
		// Sessions cached by the first poll are now invalid on the server side.
		SDWANStandIn.standIn.expireSessions();
		// Reset, so only values from the second poll count.
		started = System.currentTimeMillis();
		poll("api-SPSDTJitter", "aruba-orchestrator");
		assertEquals(Map.of("", 1.25), stored("api-SPSDTJitter", "ec-hq:tunnel_1"));
	}
}
