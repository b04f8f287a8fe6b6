/*
 * Stand-in for the AI client library's call settings (not served by any registry): the URL of one
 * HTTP call (base URL and path) and its authorization.
 */
package com.zoho.platformai.ai.conf;

import com.zoho.platformai.ai.auth.Authorization;
import com.zoho.platformai.ai.auth.EmptyAuthorization;

public class CallConfiguration {

	private String baseURL;
	private String api = "";
	private Authorization authorization = new EmptyAuthorization();

	CallConfiguration(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getURL() {
		return baseURL + api;
	}

	public Authorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}
}
