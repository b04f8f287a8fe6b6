package com.calvodex.opmanager.server.sdwan;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.protocol.HttpContext;

/**
 * The SD-WAN sessions shared by every poller and alarm run of an orchestrator, per host: the auth
 * values a login returned and the HTTP context that holds its cookies.
 */
public class SDWANPollHandler {

	private static final SDWANPollHandler INSTANCE = new SDWANPollHandler();

	private final Map<String, Map<String, String>> authParams = new ConcurrentHashMap<>();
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
}
