/*
 * Maps an OpenAI error, meaning the HTTP status plus the code in the error object, to a message
 * key for the shared handler; null means no specific key applies.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import org.json.JSONObject;

/**
 * OpenAI's refusals: 401 for a wrong key or organization, 404 for an unknown model, 429 for the
 * rate limit or a used-up quota, 500 and above when the service is down.
 */
public class OpenAIGenAIHandler extends AbstractGenAIHandler {

	public OpenAIGenAIHandler() {
		super("openai");
	}

	@Override
	protected String getMessageKey(int errorCode, JSONObject apiError) {
		String code = apiError.optString("code");
		if (errorCode == 401) {
			// A code ending in _organization picks the organization message; every other 401, even
			// one without a code, gets the API key message.
			return code.endsWith("_organization") ? "webclient.zia.genai.invalid.organizationid.message" : "webclient.zia.genai.invalid.apikey.message";
		}
		if (errorCode == 404 && code.equals("model_not_found")) {
			return "webclient.zia.genai.error.modelnotfound";
		}
		// Any other status, such as 400 or a 404 with a different code, gets null.
		return errorCode == 429 ? "webclient.zia.genai.error.ratelimit" : errorCode >= 500 ? "webclient.tpi.genai.ollama.service.unavailable" : null;
	}
}
