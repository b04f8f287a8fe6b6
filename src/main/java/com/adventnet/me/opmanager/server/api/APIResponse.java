/*
 * sendResponse writes any body as UTF-8 JSON, while the other two only build strings; for example,
 * getErrorResponse(5001, "Invalid API key") gives {"error":{"code":5001,"message":"Invalid API
 * key"}}.
 */
package com.adventnet.me.opmanager.server.api;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Writes the body of an API response and builds its two envelopes: an error with its code and
 * message, and a success carrying a message.
 */
public class APIResponse {

	public void sendResponse(HttpServletResponse response, String body) throws IOException {
		// Type and encoding are set before getWriter, because an encoding set after the writer is
		// obtained has no effect.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(body);
	}

	public String getErrorResponse(int code, String message) {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
	}

	public String generateResponse(String message) {
		return new JSONObject().put("result", new JSONObject().put("message", message)).toString();
	}
}
