/*
 * Stand-in for the AI client library's authorization (not served by any registry): the vendor's
 * API key as a bearer token (none when the token has no access_token) and, when set, the
 * organization header.
 */
package com.zoho.platformai.ai.auth;

import org.apache.http.HttpRequest;
import org.json.JSONObject;

public class TokenAuthorization extends Authorization {

	private final JSONObject token;

	public TokenAuthorization(JSONObject token) {
		this.token = token;
	}

	@Override
	public void authorize(HttpRequest request) {
		if (token.has("access_token")) {
			request.setHeader("Authorization", "Bearer " + token.getString("access_token"));
		}
		if (!token.optString("organization_id").isEmpty()) {
			request.setHeader("OpenAI-Organization", token.getString("organization_id"));
		}
	}
}
