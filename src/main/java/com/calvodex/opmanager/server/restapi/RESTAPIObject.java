/*
 * A mutable call description that containers and polls adjust before it is sent. RESTAPIExecutor
 * reads url, method, requestBody, requestHeaders and requestParams from it.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call of a REST API: its name, URL (relative to the builder's connect URL until a
 * container or poll makes it absolute), method, the poll group it belongs to, and the body,
 * headers and query parameters sent with it.
 */
public class RESTAPIObject {

	public String apiName;
	public String url;
	/**
	 * Only "GET", in any case, is sent as GET; every other value is sent as POST.
	 */
	public String method;
	public String apiGroup;
	public String requestBody;
	public Map<String, String> requestHeaders = new HashMap<>();
	public Map<String, Object> requestParams = new HashMap<>();

	public RESTAPIObject(String apiName, String url, String method) {
		this.apiName = apiName;
		this.url = url;
		this.method = method;
	}
}
