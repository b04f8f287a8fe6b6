/*
 * Stateless parsers: each method builds org.json objects from a response body and maps them into
 * SDWANInterface or SDWANTunnel beans. getHPEArubaSDWANTunnelStatus stores a state map that
 * getHPEArubaSDWANTunnels takes as tunnelStatus. Parsing statistics without that map leaves tunnel
 * states and remote addresses unset. Malformed JSON or a missing required key throws
 * JSONException.
 */
package com.calvodex.opmanager.server.sdwan;

import com.calvodex.opmanager.server.restapi.RESTAPIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses orchestrator responses into SD-WAN interfaces and tunnels.
 * <ul>
 * <li>Aruba interface state: {"ifInfo":[{ifname, ifIndex, admin, oper, ipv4, mac, speed, wan}]}.</li>
 * <li>Aruba tunnel state (bonded or physical tunnels): {nePk: {tunnelId: {alias, srcNePk, destNePk, operStatus}}}.</li>
 * <li>Aruba tunnel statistics: {nePk: {tunnelId: {metric: value}}}, the metric being the one asked for.</li>
 * <li>VeloCloud peer path metrics: [{peerLogicalId, pathId, localLink, remoteLink, state, metrics: {latencyMs, jitterMs, lossPct}}].</li>
 * </ul>
 */
public class SDWANDiscoveryUtil {

	private static final SDWANDiscoveryUtil INSTANCE = new SDWANDiscoveryUtil();

	public static SDWANDiscoveryUtil getInstance() {
		return INSTANCE;
	}

	/** The interfaces of one Aruba appliance. */
	public List<SDWANInterface> handleWanLinks(String responseContent, String deviceID) {
		List<SDWANInterface> interfaces = new ArrayList<>();
		// ifInfo must be present; an empty array gives an empty list.
		JSONArray ifInfo = new JSONObject(responseContent).getJSONArray("ifInfo");
		for (int i = 0; i < ifInfo.length(); i++) {
			JSONObject info = ifInfo.getJSONObject(i);
			SDWANInterface intf = new SDWANInterface();
			intf.setifName(info.getString("ifname"));
			// ifname, ifIndex, admin and oper are required, and getLong and getBoolean throw when
			// they are missing or of the wrong type.
			intf.setifIndex(info.getLong("ifIndex"));
			intf.setAdminStatus(info.getBoolean("admin"));
			intf.setOperStatus(info.getBoolean("oper"));
			// optString with a null default gives null for a missing ipv4, mac or speed.
			intf.setIpAddress(info.optString("ipv4", null));
			intf.setMacAddress(info.optString("mac", null));
			intf.setSpeed(info.optString("speed", null));
			// optBoolean gives false when wan is missing.
			intf.setIsWanIntf(info.optBoolean("wan"));
			// The link state follows oper: true gives "Up", false gives "Down".
			intf.setLinkState(info.getBoolean("oper") ? "Up" : "Down");
			intf.setDeviceID(deviceID);
			interfaces.add(intf);
		}
		return interfaces;
	}

	/** Puts the tunnel states of a bonded-tunnel response under resultMap["tunnelStatus"] (nePk to tunnel id to state). */
	public void getHPEArubaSDWANTunnelStatus(String responseContent, Map resultMap) {
		// Stored as nested maps from JSONObjectToMap, whose inner levels are Properties that
		// getHPEArubaSDWANTunnels reads with Map.get.
		resultMap.put("tunnelStatus", RESTAPIHandler.getInstance().JSONObjectToMap(new JSONObject(responseContent)));
	}

	/** The overlay tunnels of a tunnel-statistics response, with their state, end addresses and loss. */
	public List<SDWANTunnel> getHPEArubaSDWANTunnels(String responseContent, Map tunnelStatus, Map uuidVsIP) {
		List<SDWANTunnel> tunnels = new ArrayList<>();
		JSONObject stats = new JSONObject(responseContent);
		for (String nePk : stats.keySet()) {
			JSONObject deviceStats = stats.getJSONObject(nePk);
			for (String tunnelId : deviceStats.keySet()) {
				// The state is looked up by nePk and then by tunnelId; a missing status map,
				// device or tunnel leaves state null.
				Map state = tunnelStatus == null || tunnelStatus.get(nePk) == null ? null : (Map) ((Map) tunnelStatus.get(nePk)).get(tunnelId);
				SDWANTunnel tunnel = arubaTunnel(nePk, tunnelId, state, uuidVsIP, "overlay");
				// optFloat gives NaN when loss is absent.
				tunnel.setPacketLoss(deviceStats.getJSONObject(tunnelId).optFloat("loss"));
				tunnels.add(tunnel);
			}
		}
		return tunnels;
	}

	/** The underlay tunnels of a physical-tunnel response. */
	public List<SDWANTunnel> getHPEArubaSDWANWanlinks(String responseContent) {
		List<SDWANTunnel> tunnels = new ArrayList<>();
		// Top-level keys are nePk values, each mapping tunnel id to state; no address map is
		// passed, so local and remote IPs stay unset for underlay tunnels.
		Map<String, Object> states = RESTAPIHandler.getInstance().JSONObjectToMap(new JSONObject(responseContent));
		for (Map.Entry<String, Object> device : states.entrySet()) {
			// Each device's value must be a JSON object, or the cast to Map throws
			// ClassCastException.
			for (Map.Entry<Object, Object> state : ((Map<Object, Object>) device.getValue()).entrySet()) {
				tunnels.add(arubaTunnel(device.getKey(), (String) state.getKey(), (Map) state.getValue(), null, "underlay"));
			}
		}
		return tunnels;
	}

	private static SDWANTunnel arubaTunnel(String nePk, String tunnelId, Map state, Map uuidVsIP, String tunnelType) {
		SDWANTunnel tunnel = new SDWANTunnel();
		tunnel.setDeviceID(nePk);
		tunnel.setTunnelName(tunnelId);
		tunnel.setTunnelType(tunnelType);
		if (uuidVsIP != null) {
			tunnel.setLocalIP((String) uuidVsIP.get(nePk));
		}
		if (state != null) {
			tunnel.setTunnelState((String) state.get("operStatus"));
			if (uuidVsIP != null) {
				tunnel.setRemoteIP((String) uuidVsIP.get(state.get("destNePk")));
			}
		}
		return tunnel;
	}

	/** The paths from one VeloCloud edge to a peer, with their state and metrics. */
	public List<SDWANTunnel> getVeloCloudSDWANTunnels(String responseContent, String edgeUUID) {
		List<SDWANTunnel> tunnels = new ArrayList<>();
		// The body must be a JSON array, and each element needs pathId, state and metrics with
		// latencyMs, jitterMs and lossPct, or JSONException is thrown.
		JSONArray paths = new JSONArray(responseContent);
		for (int i = 0; i < paths.length(); i++) {
			JSONObject path = paths.getJSONObject(i);
			JSONObject metrics = path.getJSONObject("metrics");
			SDWANTunnel tunnel = new SDWANTunnel();
			// Every path is stored under the edge that was passed in; the element's peerLogicalId
			// is not read.
			tunnel.setDeviceID(edgeUUID);
			tunnel.setTunnelName(path.getString("pathId"));
			// The local and remote links are stored as colors and are null when missing.
			tunnel.setLocalColor(path.optString("localLink", null));
			tunnel.setRemoteColor(path.optString("remoteLink", null));
			tunnel.setTunnelState(path.getString("state"));
			tunnel.setLatency(metrics.getFloat("latencyMs"));
			tunnel.setJitter(metrics.getFloat("jitterMs"));
			tunnel.setPacketLoss(metrics.getFloat("lossPct"));
			tunnel.setTunnelType("overlay");
			tunnels.add(tunnel);
		}
		return tunnels;
	}
}
