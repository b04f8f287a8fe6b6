/*
 * Stand-in for the SD-WAN orchestrators the SD-WAN jobs call (not served by any registry): one HTTP
 * server on localhost answering the HPE Aruba EdgeConnect orchestrator's /gms/rest paths (form
 * login with a session cookie; a stale or missing session gets the page marked
 * id="errorMessageBox" "You are not authenticated.") and the VeloCloud orchestrator's
 * /portal/rest paths (an "Authorization: Token <key>" check). Inventory, states, statistics and
 * alarms come from the data file (server parameter SDWAN_ORCHESTRATOR_DATA, by default
 * stubs/standin/sdwan/orchestrator-data.json); the port from SDWAN_ORCHESTRATOR_PORT.
 */
package standin.sdwan;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDWANOrchestratorStandIn {

	private static final String SESSION_COOKIE = "orchSession";
	private static final String NOT_AUTHENTICATED = "<html><body><div id=\"errorMessageBox\">You are not authenticated.</div></body></html>";

	private final JSONObject aruba;
	private final JSONObject veloCloud;
	/** Aruba session id to the time it was last used. */
	private final Map<String, Long> sessions = new ConcurrentHashMap<>();
	private HttpServer server;

	public SDWANOrchestratorStandIn(String dataFile) throws IOException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		aruba = data.getJSONObject("aruba");
		veloCloud = data.getJSONObject("velocloud");
	}

	public static void main(String[] args) throws Exception {
		String dataFile = NmsUtil.getParameter("SDWAN_ORCHESTRATOR_DATA");
		SDWANOrchestratorStandIn standIn = new SDWANOrchestratorStandIn(dataFile != null ? dataFile : FileConstants.HOME_DIR + "stubs/standin/sdwan/orchestrator-data.json");
		int port = standIn.start(Integer.parseInt(NmsUtil.getParameter("SDWAN_ORCHESTRATOR_PORT")));
		System.out.println("SD-WAN orchestrator stand-in listening on localhost:" + port);
	}

	/** Starts listening on localhost (port 0 for any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Ends every Aruba session, as the orchestrator does when they time out. */
	public void expireSessions() {
		sessions.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.startsWith("/portal/rest/")) {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Token ") || !veloCloud.getJSONArray("apiTokens").toList().contains(auth.substring(6))) {
				send(exchange, 401, "application/json", new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "Invalid API token")).toString());
				return;
			}
			sendJSON(exchange, veloCloud(path.substring("/portal/rest/".length()), body.isEmpty() ? new JSONObject() : new JSONObject(body)));
		} else if (path.equals("/gms/rest/authentication/login")) {
			Map<String, String> form = parse(body);
			String password = aruba.getJSONObject("users").optString(String.valueOf(form.get("user")), null);
			if (password == null || !password.equals(form.get("password"))) {
				send(exchange, 401, "text/plain", "Authentication failed");
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, System.currentTimeMillis());
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
			send(exchange, 200, "text/plain", "Authentication successful");
		} else if (path.startsWith("/gms/rest/")) {
			String session = session(exchange);
			long timeout = aruba.getLong("sessionTimeoutSeconds") * 1000;
			Long lastUse = session == null ? null : sessions.get(session);
			if (lastUse == null || System.currentTimeMillis() - lastUse > timeout) {
				if (session != null) {
					sessions.remove(session);
				}
				send(exchange, 401, "text/html", NOT_AUTHENTICATED);
				return;
			}
			sessions.put(session, System.currentTimeMillis());
			if (path.equals("/gms/rest/authentication/logout")) {
				sessions.remove(session);
				send(exchange, 200, "text/plain", "Logged out");
				return;
			}
			sendJSON(exchange, aruba(path.substring("/gms/rest/".length()), query, body));
		} else {
			send(exchange, 404, "text/plain", "No such path: " + path);
		}
	}

	private Object aruba(String path, Map<String, String> query, String body) {
		JSONArray appliances = aruba.getJSONArray("appliances");
		if (path.equals("appliance")) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < appliances.length(); i++) {
				JSONObject appliance = new JSONObject(appliances.getJSONObject(i).toMap());
				for (String detail : new String[] {"latitude", "longitude", "cpu", "memory", "interfaces"}) {
					appliance.remove(detail);
				}
				list.put(appliance);
			}
			return list;
		}
		if (path.equals("gms/grNode")) {
			JSONArray nodes = new JSONArray().put(new JSONObject().put("sourceId", "GMS").put("appliance", false));
			for (int i = 0; i < appliances.length(); i++) {
				JSONObject appliance = appliances.getJSONObject(i);
				if (appliance.has("latitude")) {
					nodes.put(new JSONObject().put("sourceId", appliance.getString("nePk")).put("appliance", true)
							.put("latitude", appliance.getBigDecimal("latitude")).put("longitude", appliance.getBigDecimal("longitude")));
				}
			}
			return nodes;
		}
		if (path.equals("gms/topologyConfig/linkInfo/all")) {
			List<String> nePks = new ArrayList<>();
			for (int i = 0; i < appliances.length(); i++) {
				nePks.add(appliances.getJSONObject(i).getString("nePk"));
			}
			int[][] linkInfo = new int[nePks.size()][nePks.size()];
			for (JSONObject tunnel : tunnels(null)) {
				String status = tunnel.getString("operStatus");
				linkInfo[nePks.indexOf(tunnel.getString("nePk"))][nePks.indexOf(tunnel.getString("destNePk"))] = status.startsWith("Up") ? 1 : status.startsWith("Down") ? 3 : 4;
			}
			return new JSONObject().put("nePks", nePks).put("linkInfo", linkInfo);
		}
		if (path.equals("tunnels/bonded")) {
			JSONObject states = new JSONObject();
			for (JSONObject tunnel : tunnels(new JSONObject(body).getJSONArray("ids").toList())) {
				JSONObject device = states.optJSONObject(tunnel.getString("nePk"));
				if (device == null) {
					states.put(tunnel.getString("nePk"), device = new JSONObject());
				}
				device.put(tunnel.getString("tunnelId"), new JSONObject().put("id", tunnel.getString("tunnelId")).put("alias", tunnel.getString("alias"))
						.put("srcNePk", tunnel.getString("nePk")).put("destNePk", tunnel.getString("destNePk")).put("operStatus", tunnel.getString("operStatus")));
			}
			return states;
		}
		if (path.equals("stats2/aggregate/tunnel")) {
			List<Object> ids = new ArrayList<>();
			JSONArray devices = new JSONArray(body);
			for (int i = 0; i < devices.length(); i++) {
				ids.add(devices.getJSONObject(i).getString("nePk"));
			}
			String metric = query.get("metric");
			JSONObject stats = new JSONObject();
			for (JSONObject tunnel : tunnels(ids)) {
				JSONObject device = stats.optJSONObject(tunnel.getString("nePk"));
				if (device == null) {
					stats.put(tunnel.getString("nePk"), device = new JSONObject());
				}
				device.put(tunnel.getString("tunnelId"), new JSONObject().put(metric, tunnel.getBigDecimal(metric)));
			}
			return stats;
		}
		if (path.equals("alarm/appliance")) {
			List<Object> ids = body.isEmpty() ? null : new JSONObject(body).getJSONArray("ids").toList();
			return alarms(aruba.getJSONArray("applianceAlarms"), ids, query);
		}
		if (path.equals("alarm/gms")) {
			return alarms(aruba.getJSONArray("orchestratorAlarms"), null, query);
		}
		String[] parts = path.split("/");
		JSONObject appliance = parts.length == 2 ? appliance(parts[1]) : null;
		if (appliance != null && parts[0].equals("interfaceState")) {
			return new JSONObject().put("ifInfo", appliance.getJSONArray("interfaces"));
		}
		if (appliance != null && parts[0].equals("cpustat")) {
			JSONArray cpus = new JSONArray();
			JSONArray usage = appliance.getJSONArray("cpu");
			for (int i = 0; i < usage.length(); i++) {
				cpus.put(new JSONObject().put("cpu", String.valueOf(i)).put("utilization", usage.getBigDecimal(i)));
			}
			return new JSONObject().put("latestTimestamp", Math.max(System.currentTimeMillis(), Long.parseLong(query.getOrDefault("time", "0")))).put("data", cpus);
		}
		if (appliance != null && parts[0].equals("memory")) {
			JSONObject memory = appliance.getJSONObject("memory");
			return new JSONObject().put("total", memory.getLong("total")).put("used", memory.getLong("used")).put("free", memory.getLong("total") - memory.getLong("used"));
		}
		throw new IllegalArgumentException("No such path: /gms/rest/" + path);
	}

	private JSONObject appliance(String nePk) {
		JSONArray appliances = aruba.getJSONArray("appliances");
		for (int i = 0; i < appliances.length(); i++) {
			if (appliances.getJSONObject(i).getString("nePk").equals(nePk)) {
				return appliances.getJSONObject(i);
			}
		}
		return null;
	}

	/** The tunnels of the given appliances (all when null). */
	private List<JSONObject> tunnels(List<Object> nePks) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray tunnels = aruba.getJSONArray("tunnels");
		for (int i = 0; i < tunnels.length(); i++) {
			if (nePks == null || nePks.contains(tunnels.getJSONObject(i).getString("nePk"))) {
				list.add(tunnels.getJSONObject(i));
			}
		}
		return list;
	}

	private static JSONArray alarms(JSONArray alarms, List<Object> applianceIds, Map<String, String> query) {
		JSONArray list = new JSONArray();
		int max = Integer.parseInt(query.getOrDefault("maxAlarms", String.valueOf(Integer.MAX_VALUE)));
		for (int i = 0; i < alarms.length() && list.length() < max; i++) {
			JSONObject alarm = alarms.getJSONObject(i);
			if (applianceIds == null || applianceIds.contains(alarm.optString("applianceId"))) {
				JSONObject copy = new JSONObject(alarm.toMap());
				copy.remove("minutesAgo");
				copy.put("timeOccurredInMills", System.currentTimeMillis() - alarm.getLong("minutesAgo") * 60000);
				list.put(copy);
			}
		}
		return list;
	}

	private Object veloCloud(String path, JSONObject request) {
		JSONObject enterprise = null;
		JSONArray enterprises = veloCloud.getJSONArray("enterprises");
		String enterpriseId = request.has("enterprises") ? request.getJSONArray("enterprises").optString(0) : request.optString("enterpriseId");
		for (int i = 0; i < enterprises.length(); i++) {
			if (String.valueOf(enterprises.getJSONObject(i).get("id")).equals(enterpriseId)) {
				enterprise = enterprises.getJSONObject(i);
			}
		}
		if (enterprise == null) {
			throw new IllegalArgumentException("No such enterprise: " + enterpriseId);
		}
		JSONArray edges = enterprise.getJSONArray("edges");
		JSONArray list = new JSONArray();
		for (int i = 0; i < edges.length(); i++) {
			JSONObject edge = edges.getJSONObject(i);
			String edgeId = String.valueOf(edge.get("id"));
			if (request.has("edgeId") && !edgeId.equals(request.optString("edgeId"))) {
				continue;
			}
			switch (path) {
				case "enterprise/getEnterpriseEdges":
					list.put(new JSONObject().put("id", edge.get("id")).put("logicalId", edge.get("logicalId")).put("name", edge.get("name"))
							.put("edgeState", edge.get("edgeState")).put("modelNumber", edge.get("modelNumber")).put("serialNumber", edge.get("serialNumber")));
					break;
				// The request's interval is never read, so every call returns the same per-link
				// figures from the data file, whereas the real VeloCloud orchestrator aggregates
				// link metrics over the interval given in the request.
				case "monitoring/getAggregateEdgeLinkMetrics":
					JSONArray links = edge.getJSONArray("links");
					for (int j = 0; j < links.length(); j++) {
						JSONObject link = links.getJSONObject(j);
						list.put(new JSONObject().put("linkId", link.get("linkId")).put("bestLatencyMsRx", link.get("bestLatencyMsRx"))
								.put("bestJitterMsRx", link.get("bestJitterMsRx")).put("bestLossPctRx", link.get("bestLossPctRx"))
								.put("link", new JSONObject().put("edgeId", edge.get("id")).put("edgeName", edge.get("name")).put("interface", link.get("interface"))
										.put("internalId", link.get("internalId")).put("state", link.get("state"))));
					}
					break;
				case "edge/getEdgeSDWANPeers":
				case "metrics/getEdgeSDWANPeerPathMetrics":
					JSONArray peers = edge.getJSONArray("peers");
					for (int j = 0; j < peers.length(); j++) {
						JSONObject peer = peers.getJSONObject(j);
						if (request.has("peerLogicalId") && !peer.getString("peerLogicalId").equals(request.getString("peerLogicalId"))) {
							continue;
						}
						JSONArray paths = peer.getJSONArray("paths");
						if (path.startsWith("edge/")) {
							list.put(new JSONObject().put("edgeId", edge.get("id")).put("peerLogicalId", peer.get("peerLogicalId")).put("pathCount", paths.length()));
						}
						for (int k = 0; path.startsWith("metrics/") && k < paths.length(); k++) {
							list.put(new JSONObject(paths.getJSONObject(k).toMap()).put("peerLogicalId", peer.get("peerLogicalId")));
						}
					}
					break;
				// Average and max are both set to the single cpuPct or memoryPct value of the
				// edge, and no interval is read; the real orchestrator computes them separately
				// over the requested interval, so there they can differ.
				case "metrics/getEdgeStatusMetrics":
					return new JSONObject().put("cpuPct", new JSONObject().put("average", edge.get("cpuPct")).put("max", edge.get("cpuPct")))
							.put("memoryPct", new JSONObject().put("average", edge.get("memoryPct")).put("max", edge.get("memoryPct")));
				case "enterprise/getEnterprisesWithProperty":
				// Answers with only the enterprise the request names, and a request naming none
				// fails above with a 500; the real enterprise-proxy call lists every enterprise
				// the proxy manages.
				case "enterpriseProxy/getEnterpriseProxyEnterprises":
					return new JSONArray().put(new JSONObject().put("id", enterprise.get("id")).put("name", enterprise.get("name")));
				default:
					throw new IllegalArgumentException("No such path: /portal/rest/" + path);
			}
		}
		return list;
	}

	private static String session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		for (String header : cookies == null ? List.<String>of() : cookies) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] keyValue = pair.split("=", 2);
				values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static void sendJSON(HttpExchange exchange, Object json) throws IOException {
		send(exchange, 200, "application/json", json.toString());
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
