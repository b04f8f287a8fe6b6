/*
 * APIServlet builds a new one per request and also writes its errors through it.
 */
package com.adventnet.me.opmanager.server.api;

/**
 * What the API dispatcher hands to a handler method with the request: the response writer.
 */
public class APIRequestParams {

	public final APIResponse resp = new APIResponse();
}
