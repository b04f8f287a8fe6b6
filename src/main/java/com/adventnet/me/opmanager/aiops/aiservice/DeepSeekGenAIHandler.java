/*
 * Maps DeepSeek HTTP statuses to message keys for the base handler and leaves every other status
 * below 500 to the vendor's own message.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import org.json.JSONObject;

/**
 * DeepSeek's refusals: 401 for a wrong key, 402 for an account out of balance, 429 for the rate
 * limit, 500 and above when the service is down.
 */
public class DeepSeekGenAIHandler extends AbstractGenAIHandler {

	public DeepSeekGenAIHandler() {
		super("deepseek");
	}

	@Override
	protected String getMessageKey(int errorCode, JSONObject apiError) {
		switch (errorCode) {
		case 401:
			return "webclient.zia.genai.invalid.apikey.message";
		case 402:
			return "webclient.zia.genai.error.insufficientbalance";
		case 429:
			return "webclient.zia.genai.error.ratelimit";
		default:
			// Any status of 500 or above, such as 503, gets the same key that OllamaGenAIHandler
			// uses. Status 0 (no reply) and unlisted 4xx statuses return null.
			return errorCode >= 500 ? "webclient.tpi.genai.ollama.service.unavailable" : null;
		}
	}
}
