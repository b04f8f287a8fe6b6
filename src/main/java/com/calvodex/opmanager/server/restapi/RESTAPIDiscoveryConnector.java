/*
 * Drives one discovery run against one server. setInstanceBuilder supplies the run state and login
 * authenticates. processRequest loads the container named for the builder's device type, then
 * sends each of its calls in container order through preProcessAPI, executeAPI and
 * processResponse. The response bodies pile up in the builder's responseDataHolder. logout drops
 * the builder, so setInstanceBuilder has to be called again before another run.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to one REST API server for a discovery or fault run: logs in, runs the calls that the
 * device type's container lists for the builder's discovery type, and hands each response to
 * processResponse.
 */
public abstract class RESTAPIDiscoveryConnector {

	public RESTAPIInstanceBuilder builder;

	public void setInstanceBuilder(RESTAPIInstanceBuilder builder) {
		this.builder = builder;
	}

	public String login() throws Exception {
		// Reads the builder field, so setInstanceBuilder must come first; authParam is passed as
		// null.
		return login(builder, null);
	}

	/** Logs in with the builder's credentials, fills authParam with what later calls need, and returns "success" or "failure". */
	public abstract String login(RESTAPIInstanceBuilder builder, Map<String, String> authParam) throws Exception;

	public boolean logout() throws Exception {
		builder = null;
		return true;
	}

	/** Runs the container's calls for the builder's discovery type in order and returns the collected data. */
	public Map<String, Object> processRequest() throws Exception {
		String containerName = RESTAPIConstants.getContainer(builder.apiDeviceType);
		if (containerName == null) {
			throw new Exception("not supported container for " + builder.apiDeviceType);
		}
		// The container class is loaded by name and must declare a constructor that takes a
		// RESTAPIInstanceBuilder; getAPIs() on the next line runs its init().
		RESTAPIContainer container = (RESTAPIContainer) Class.forName(containerName).getDeclaredConstructor(RESTAPIInstanceBuilder.class).newInstance(builder);
		for (RESTAPIObject restAPIObj : container.getAPIs().values()) {
			container.preProcessAPI(restAPIObj);
			// A failed call passes null to processResponse, which stores null under the call's
			// name, and the later calls still run.
			processResponse(restAPIObj, executeAPI(restAPIObj));
		}
		return builder.responseDataHolder;
	}

	/** Keeps the response under the call's name and returns a copy of the collected data. */
	public Map<String, Object> processResponse(RESTAPIObject restAPIObj, String responseContent) {
		// A later call with the same apiName overwrites the earlier body.
		builder.responseDataHolder.put(restAPIObj.apiName, responseContent);
		// The returned copy is separate from the holder, so changes to it do not reach
		// builder.responseDataHolder.
		return new HashMap<>(builder.responseDataHolder);
	}

	/** Sends the call in the builder's session; returns the response body, or null when the call failed. */
	protected String executeAPI(RESTAPIObject restAPIObj) {
		return RESTAPIExecutor.getInstance().execute(restAPIObj, builder);
	}
}
