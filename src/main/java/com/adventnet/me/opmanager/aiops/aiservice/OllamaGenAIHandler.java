/*
 * Maps Ollama statuses to message keys: 404, and any status of 500 or above, get fixed texts.
 * Every other status, 0 included, shows the vendor's message or the generic one.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import org.json.JSONObject;

/**
 * Ollama's refusals: 404 for a model the server has not pulled, 500 and above when it fails.
 */
public class OllamaGenAIHandler extends AbstractGenAIHandler {

	public OllamaGenAIHandler() {
		super("ollama");
	}

	@Override
	protected String getMessageKey(int errorCode, JSONObject apiError) {
		return errorCode == 404 ? "webclient.zia.genai.error.modelnotfound" : errorCode >= 500 ? "webclient.tpi.genai.ollama.service.unavailable" : null;
	}
}
