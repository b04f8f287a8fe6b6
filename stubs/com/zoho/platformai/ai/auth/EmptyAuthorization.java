/*
 * Stand-in for the AI client library's authorization (not served by any registry): a call that
 * sends no credentials.
 */
package com.zoho.platformai.ai.auth;

import org.apache.http.HttpRequest;

public class EmptyAuthorization extends Authorization {

	@Override
	public void authorize(HttpRequest request) {
	}
}
