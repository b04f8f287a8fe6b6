/*
 * A plain mutable holder that is passed to every call of one run. RESTAPIExecutor reads
 * localContext and timeout and writes responseCode and headers after each call.
 * RESTAPIDiscoveryConnector adds each response body to responseDataHolder.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.protocol.HttpContext;

/**
 * The state of one run against one REST API server: where to connect, the credentials, the
 * session (HTTP context and cookies), the headers the login leaves, the last response's code and
 * headers, and the results the connector collects. Made by RESTAPIHandler.createInstanceBuilder.
 */
public class RESTAPIInstanceBuilder {

	/** The credentials of a run: a user name and password, or an API key. */
	public static class APICredential {
		public String userName;
		public String password;
		public String apiValue;
	}

	public String host;
	public String connectUrl;
	public String apiDeviceType;
	public String discoveryType;
	/** Seconds to wait for a connection and for a response. */
	public int timeout;
	public APICredential apiCredential = new APICredential();
	public Map<String, Object> apiAddnlProps = new HashMap<>();
	public Map<String, String> requestHeaders = new HashMap<>();
	/**
	 * Filled by RESTAPIDiscoveryConnector.processResponse with each call's body, keyed by apiName.
	 */
	public Map<String, Object> responseDataHolder = new HashMap<>();
	public Object childCredentials;
	/**
	 * When null, every call runs in a new context and no session cookies carry over between calls.
	 */
	public HttpContext localContext;
	public CookieStore cookieStore;
	public int responseCode;
	/**
	 * Starts empty and is replaced after every call, empty unless sendPOST asked for a header.
	 */
	public Header[] headers = new Header[0];
}
