/*
 * Gives every API handler subclass the shared APIUtil instance through the protected util field.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.me.opmanager.server.api.APIUtil;

/**
 * The common base of the API handlers, which the dispatcher creates for each request.
 */
public class DefaultAPIHandler {

	protected APIUtil util = APIUtil.getInstance();
}
