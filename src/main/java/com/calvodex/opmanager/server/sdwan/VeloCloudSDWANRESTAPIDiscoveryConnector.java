/*
 * Login makes no request and always returns success, so the token is not checked here; the login
 * must still run before the calls, because it is what sets the header.
 */
package com.calvodex.opmanager.server.sdwan;

import com.calvodex.opmanager.server.restapi.RESTAPIDiscoveryConnector;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;

import java.util.Map;

/**
 * Connector of the VeloCloud orchestrator, which takes its API token on every call: the login
 * puts the token in the builder's Authorization header, from which the calls copy it.
 */
public class VeloCloudSDWANRESTAPIDiscoveryConnector extends RESTAPIDiscoveryConnector {

	@Override
	public String login(RESTAPIInstanceBuilder builder, Map<String, String> authParam) {
		builder.requestHeaders.put("Authorization", "Token " + builder.apiCredential.apiValue);
		return "success";
	}
}
