/*
 * A singleton bound to the product name OLLAMA that also supplies the path of the model list.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

/**
 * Stores the Ollama settings, under the product name OLLAMA; the server URL is the base URL of
 * the user's Ollama server.
 */
public class OllamaTPIHandler extends AbstractTPIHandler {

	private static final OllamaTPIHandler INSTANCE = new OllamaTPIHandler();

	private OllamaTPIHandler() {
		super("OLLAMA");
	}

	public static OllamaTPIHandler getInstance() {
		return INSTANCE;
	}

	/** The path of Ollama's model list, after the base URL. */
	public String getModelsUri() {
		// The path carries no base, so callers append it to the stored server URL.
		return "/api/tags";
	}
}
