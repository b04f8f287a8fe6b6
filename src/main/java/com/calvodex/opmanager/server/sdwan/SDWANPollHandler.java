/*
 * Turns orchestrator poll responses into topology status changes and stored values. Each handler
 * first maps the polled agent to its SD-WAN id. It then maps the vendor's device, tunnel or link
 * keys to managed-object names through SDWANDBHandler and skips any name it cannot resolve. Status
 * changes go through setStatus, which updates the object and raises an SD-WAN event through
 * SDWANUtil.raise; values are returned keyed by the poll's name, then by object name. The session
 * maps are per host and shared through the single instance, so auth values one poller stores are
 * seen by the next caller for that host.
 */
package com.calvodex.opmanager.server.sdwan;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIResult;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SD-WAN sessions shared by every poller and alarm run of an orchestrator, per host (the auth
 * values a login returned and the HTTP context that holds its cookies), and the handling of the
 * SD-WAN poll responses: the status polls set the status of the entity's devices, tunnels and WAN
 * links (5 up, 1 down, a change raised as an event) and the monitors return their values, by
 * object name and instance, for the poll to store. A response that cannot be read is logged and
 * gives no values.
 */
public class SDWANPollHandler {

	private static final SDWANPollHandler INSTANCE = new SDWANPollHandler();

	/**
	 * Auth values per orchestrator host, in a concurrent map because every poller and alarm run
	 * shares this one instance; each host keeps at most one entry, and a later set replaces it.
	 */
	private final Map<String, Map<String, String>> authParams = new ConcurrentHashMap<>();
	/**
	 * HTTP contexts per host, kept so that the cookies of a login carry over to later calls to the
	 * same host.
	 */
	private final Map<String, HttpContext> localContexts = new ConcurrentHashMap<>();

	public static SDWANPollHandler getInstance() {
		return INSTANCE;
	}

	public Map<String, String> getAuthParam(String host) {
		return authParams.get(host);
	}

	public void setAuthParam(String host, Map<String, String> authParam) {
		authParams.put(host, authParam);
	}

	/**
	 * After removal getAuthParam returns null for that host until the next setAuthParam.
	 */
	public void clearAuthParam(String host) {
		authParams.remove(host);
	}

	public HttpContext getLocalContext(String host) {
		return localContexts.get(host);
	}

	public void setLocalContext(String host, HttpContext localContext) {
		localContexts.put(host, localContext);
	}

	public void clearLocalContext(String host) {
		localContexts.remove(host);
	}

	private static final String DEVICE_STATUS = "SD-WAN Device Status";
	private static final String TUNNEL_STATUS = "SD-WAN Tunnel Status";
	private static final String WANLINK_STATUS = "SD-WAN WAN Link Status";

	private final SDWANDBHandler db = SDWANDBHandler.getInstance();

	/** Status poll: the state of each device the orchestrator reports (Aruba appliances, VeloCloud edges). */
	public Map<String, RESTAPIResult> handleStatusPoll(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		RESTAPIResult result = new RESTAPIResult(1);
		Map<String, Object> deviceStates = new HashMap<>();
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			JSONArray devices = new JSONArray(responseContent);
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);
				// Aruba responses list appliances, and those without a state field are skipped;
				// VeloCloud edges are matched by their id, read through String.valueOf so that a
				// numeric id and a string id both work.
				boolean aruba = "ArubaSDWAN".equals(restAPIObj.apiGroup);
				if (aruba && !device.has("state")) {
					continue;
				}
				String name = db.getDeviceName(sdwanID, aruba ? device.getString("nePk") : String.valueOf(device.get("id")));
				int state = aruba ? device.getInt("state") : 0;
				// Aruba state 1 or 5 counts as up and any other value as down; a VeloCloud edge is
				// up only when its edgeState is CONNECTED, and that text is passed on as the
				// event's state.
				boolean up = aruba ? state == 1 || state == 5 : "CONNECTED".equals(device.getString("edgeState"));
				if (name != null) {
					setStatus(name, up, aruba ? (up ? "reachable" : "unreachable") : device.getString("edgeState"), DEVICE_STATUS);
					// Stored as 1 for up and 0 for down, and only for devices that resolved to a
					// name.
					deviceStates.put(name, up ? 1L : 0L);
				}
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read the device states of " + pd.getAgent(), e);
		}
		// This runs after the try, so a response that fails midway still returns the states read
		// before the failure, and an unreadable one returns an empty map for the agent.
		result.dataMap.put(pd.getAgent(), deviceStates);
		return single(pd, result);
	}

	/** Cisco site health: the reachability of each device, by system IP. */
	public void handleSitePoll(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			JSONArray devices = new JSONObject(responseContent).getJSONArray("data");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);
				String reachability = device.getString("reachability");
				// A system IP with no known device yields a null name, which setStatus ignores; a
				// device without a reachability field throws and ends the loop for the remaining
				// devices.
				setStatus(db.getDeviceNameBySystemIP(sdwanID, device.getString("system-ip")), "reachable".equals(reachability), reachability, DEVICE_STATUS);
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read the site health of " + pd.getAgent(), e);
		}
	}

	/** Aruba tunnel state (bonded or physical tunnels): the status of each tunnel object. */
	public void handleTunnelPoll(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			for (SDWANTunnel tunnel : SDWANDiscoveryUtil.getInstance().getHPEArubaSDWANWanlinks(responseContent)) {
				String state = tunnel.getTunnelState();
				// Any state beginning with Up counts as up, and a null state counts as down.
				setStatus(db.getTunnelName(sdwanID, tunnel.getDeviceID(), tunnel.getTunnelName()), state != null && state.startsWith("Up"), state, TUNNEL_STATUS);
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read the tunnel states of " + pd.getAgent(), e);
		}
	}

	/** VeloCloud link metrics: the status of each WAN link object (STABLE is up). */
	public void handleWanLinksPoll(String responseContent, PolledData pd) {
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			JSONArray links = new JSONArray(responseContent);
			for (int i = 0; i < links.length(); i++) {
				// Each entry nests its fields under link; the WAN link object is found by edge id
				// and interface name.
				JSONObject link = links.getJSONObject(i).getJSONObject("link");
				String state = link.getString("state");
				setStatus(db.getWanLinkName(sdwanID, String.valueOf(link.get("edgeId")), link.getString("interface")), "STABLE".equals(state), state, WANLINK_STATUS);
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read the WAN link states of " + pd.getAgent(), e);
		}
	}

	/** Aruba interface state: the status of each WAN link object (operationally up is up). */
	public void handleWanLinksPoll(List<SDWANInterface> interfaces, RESTAPIObject restAPIObj, PolledData pd) {
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			for (SDWANInterface intf : interfaces) {
				// Up and down come straight from the interface's operational status; the link
				// state text only fills the event message.
				setStatus(db.getWanLinkName(sdwanID, intf.getDeviceID(), intf.getifName()), intf.getOperStatus(), intf.getLinkState(), WANLINK_STATUS);
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot set the WAN link states of " + pd.getAgent(), e);
		}
	}

	/** Cisco device CPU (100 less idle) and memory (used of total) utilization, in percent. */
	public Map<String, RESTAPIResult> handleCiscoMonitors(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		try {
			// Only the first entry of data is read.
			JSONObject status = new JSONObject(responseContent).getJSONArray("data").getJSONObject(0);
			if ("api-cSDCPUUtilization".equals(pd.getPolicyName())) {
				// For example, cpu_idle 85 gives 15; a policy name matching neither branch falls
				// through to the empty map.
				return value(pd, 100 - status.getDouble("cpu_idle"));
			}
			if ("api-cSDMemoryUtilization".equals(pd.getPolicyName())) {
				// For example, mem_used 2 and mem_total 8 give 25.
				return value(pd, status.getDouble("mem_used") * 100 / status.getDouble("mem_total"));
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read " + pd + " from " + responseContent, e);
		}
		return new HashMap<>();
	}

	/**
	 * Aruba monitors: a tunnel metric (the one the call asked for) of each tunnel object, or the
	 * device's CPU (mean of its CPUs) or memory (used of total) utilization in percent.
	 */
	public Map<String, RESTAPIResult> handleArubaMonitors(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		try {
			JSONObject response = new JSONObject(responseContent);
			// Tunnel polls are chosen by the poll's name; CPU and memory are chosen by the policy
			// name, compared ignoring case.
			if (SDWANConstants.ARUBA_TUNNEL_PD.contains(pd.getName())) {
				long sdwanID = db.getSDWANID(pd.getAgent());
				// The metric key is the one the request asked for, so each tunnel object in the
				// response is read for a field of that name.
				String metric = (String) restAPIObj.requestParams.get("metric");
				RESTAPIResult result = new RESTAPIResult(2);
				// The response nests tunnels under each appliance's nePk: with metric latency, an
				// entry n1 holding t1 with latency 3 stores 3.0 under the tunnel name of n1 and
				// t1. A tunnel without that field throws, and the whole poll then returns the
				// empty map.
				for (String nePk : response.keySet()) {
					JSONObject tunnels = response.getJSONObject(nePk);
					for (String tunnelId : tunnels.keySet()) {
						String name = db.getTunnelName(sdwanID, nePk, tunnelId);
						if (name != null) {
							result.dataMap.put(name, instance(tunnels.getJSONObject(tunnelId).getDouble(metric)));
						}
					}
				}
				return single(pd, result);
			}
			if ("api-SPSDCPUUtilization".equalsIgnoreCase(pd.getPolicyName())) {
				JSONArray cpus = response.getJSONArray("data");
				double total = 0;
				for (int i = 0; i < cpus.length(); i++) {
					total += cpus.getJSONObject(i).getDouble("utilization");
				}
				// The mean over all CPUs: utilizations 20 and 40 give 30.
				return value(pd, total / cpus.length());
			}
			if ("api-SPSDMemoryUtilization".equalsIgnoreCase(pd.getPolicyName())) {
				// For example, used 2 and total 8 give 25.
				return value(pd, response.getDouble("used") * 100 / response.getDouble("total"));
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read " + pd + " from " + responseContent, e);
		}
		return new HashMap<>();
	}

	/** VeloCloud edge CPU or memory utilization (the average the edge reports), in percent. */
	public Map<String, RESTAPIResult> handleVeloCloudMonitors(RESTAPIObject restAPIObj, String responseContent, PolledData pd) {
		try {
			// Any policy other than the CPU one reads memoryPct.
			String metric = "api-VCSDCPUUtilization".equals(pd.getPolicyName()) ? "cpuPct" : "memoryPct";
			return value(pd, new JSONObject(responseContent).getJSONObject(metric).getDouble("average"));
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read " + pd + " from " + responseContent, e);
			return new HashMap<>();
		}
	}

	/** The status of each VeloCloud path of the edge (STABLE is up): per tunnel object, 1 up or 0 down. */
	public Map<String, RESTAPIResult> handleVeloCloudTunnelStatusPolling(List<SDWANTunnel> tunnels, PolledData pd, SDWANDevice sdwanDevice) {
		RESTAPIResult result = new RESTAPIResult(1);
		Map<String, Object> states = new HashMap<>();
		try {
			for (SDWANTunnel tunnel : tunnels) {
				// Takes the SD-WAN id from the given device rather than looking it up by the
				// agent.
				String name = db.getTunnelName(sdwanDevice.getSDWANID(), tunnel.getDeviceID(), tunnel.getTunnelName());
				boolean up = "STABLE".equals(tunnel.getTunnelState());
				if (name != null) {
					setStatus(name, up, tunnel.getTunnelState(), TUNNEL_STATUS);
					states.put(name, up ? 1L : 0L);
				}
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot set the tunnel states of " + pd.getAgent(), e);
		}
		result.dataMap.put(pd.getAgent(), states);
		return single(pd, result);
	}

	/** The latency, jitter or packet loss (by the poll's name) of each VeloCloud path, per tunnel object. */
	public Map<String, RESTAPIResult> handleVeloCloudTunnelMetricPolling(List<SDWANTunnel> tunnels, PolledData pd) {
		RESTAPIResult result = new RESTAPIResult(2);
		try {
			long sdwanID = db.getSDWANID(pd.getAgent());
			for (SDWANTunnel tunnel : tunnels) {
				String name = db.getTunnelName(sdwanID, tunnel.getDeviceID(), tunnel.getTunnelName());
				// Chosen by the suffix of the poll's name: Latency, then Jitter, and anything else
				// is packet loss; the float is widened to double for the instance map.
				float value = pd.getName().endsWith("Latency") ? tunnel.getLatency() : pd.getName().endsWith("Jitter") ? tunnel.getJitter() : tunnel.getPacketLoss();
				if (name != null) {
					result.dataMap.put(name, instance((double) value));
				}
			}
		} catch (Exception e) {
			RESTAPILogger.error("Cannot read the tunnel metrics of " + pd.getAgent(), e);
		}
		return single(pd, result);
	}

	/**
	 * Every handler returns its result under the poll's name, as the only key.
	 */
	private static Map<String, RESTAPIResult> single(PolledData pd, RESTAPIResult result) {
		Map<String, RESTAPIResult> results = new HashMap<>();
		results.put(pd.getName(), result);
		return results;
	}

	private static Map<String, Object> instance(Double value) {
		Map<String, Object> instances = new HashMap<>();
		instances.put("", value);
		return instances;
	}

	/** One value of the polled agent. */
	private static Map<String, RESTAPIResult> value(PolledData pd, double value) {
		RESTAPIResult result = new RESTAPIResult(2);
		result.dataMap.put(pd.getAgent(), instance(value));
		return single(pd, result);
	}

	/** Sets the object's status (5 up, 1 down) and raises a change as an event of the object. */
	private void setStatus(String moName, boolean up, String state, String eventType) throws Exception {
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// A null name, or one the topology does not know, leaves nothing to update.
		ManagedObject mo = moName == null ? null : topoAPI.getByName(moName);
		int status = up ? 5 : 1;
		// Only a change of status is written and raised, so repeated polls of an unchanged object
		// raise no events.
		if (mo != null && mo.getStatus() != status) {
			mo.setStatus(status);
			topoAPI.updateObject(mo);
			// The object's name serves as both the event's source and its entity, and the status
			// doubles as the severity, so an up change is raised at 5, the severity SDWANUtil uses
			// for clearing.
			SDWANUtil.getInstance().raise(moName, moName, "SDWAN_STATUS", eventType, status,
					MessageFormat.format(NmsUtil.GetString("webclient.sdwan.status.changed"), moName, state));
		}
	}
}
