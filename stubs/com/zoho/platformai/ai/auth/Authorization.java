/*
 * Stand-in for the AI client library's authorization (not served by any registry): what a call
 * adds to its HTTP request to identify itself to the vendor.
 */
package com.zoho.platformai.ai.auth;

import org.apache.http.HttpRequest;

public abstract class Authorization {

	public abstract void authorize(HttpRequest request);
}
