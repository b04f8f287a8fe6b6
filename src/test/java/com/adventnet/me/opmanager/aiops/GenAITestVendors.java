/*
 * Shared setup for the AI tests. baseURL starts a single LLMVendorServer for the whole JVM on a
 * port the OS picks, accepting KEY and ORG and serving three models, and points the "openai" and
 * "deepseek" connector configurations at it. store and resetAll call baseURL first, so the server
 * and the redirect exist before any settings are written or removed. closedURL gives an address
 * with no listener, for the connection-failure tests.
 */
package com.adventnet.me.opmanager.aiops;

import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceUtil;
import com.adventnet.me.opmanager.server.TestServer;
import com.adventnet.me.opmanager.service.tpiservice.handler.AbstractTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.DeepSeekTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.GENAITPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.OllamaTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.zoho.platformai.ai.conf.ConfigurationFactory;

import java.net.ServerSocket;
import java.util.List;

import standin.LLMVendorServer;

/** The LLM vendor stand-in of the tests (started once, on a free port, the connector pointed at it) and the vendor settings they store. */
public class GenAITestVendors {

	/**
	 * The key the server is started with; tests pass any other key to get a refusal.
	 */
	public static final String KEY = "test-llm-key";
	public static final String ORG = "org-test";

	private static LLMVendorServer server;

	/** Starts the server and the stand-in when needed; the stand-in's base URL. */
	public static synchronized String baseURL() throws Exception {
		// Brings up the test server before the connector configurations are changed.
		TestServer.port();
		if (server == null) {
			// Port 0 lets the OS choose a free port. The model list is what the server serves, and
			// its order matters to tests that read the third model.
			server = LLMVendorServer.start(0, KEY, ORG, List.of("gpt-4-turbo", "deepseek-chat", "gpt-oss:20b"));
			// Only these two vendors are redirected here; Ollama settings carry their own server
			// URL instead.
			for (String vendor : List.of("openai", "deepseek")) {
				ConfigurationFactory.getInstance(null, vendor, null).setBaseURL("http://localhost:" + server.getPort());
			}
		}
		return "http://localhost:" + server.getPort();
	}

	/** A base URL where nothing listens. */
	public static String closedURL() throws Exception {
		// Binding to port 0 reserves a free port, and leaving the try closes the socket, so the
		// URL returned points at a port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort();
		}
	}

	/** Removes every vendor's settings through the settings handlers. */
	public static void resetAll() throws Exception {
		baseURL();
		GENAITPIHandler.resetGENAIDetails();
		DeepSeekTPIHandler.getInstance().resetGENAIDetails("DEEPSEEK");
		OllamaTPIHandler.getInstance().resetGENAIDetails("OLLAMA");
	}

	/** Stores (or rewrites) a vendor's settings with consent and makes it the default when asked. */
	public static void store(String aiVendor, String apiKeyOrURL, boolean asDefault) throws Exception {
		baseURL();
		boolean ollama = aiVendor.equals("ollama");
		// "ollama" selects the Ollama handler and "openai" the GENAI one; any other vendor name
		// falls back to the DeepSeek handler and product.
		AbstractTPIHandler handler = ollama ? OllamaTPIHandler.getInstance() : aiVendor.equals("openai") ? GENAITPIHandler.getInstance() : DeepSeekTPIHandler.getInstance();
		TPISettings settings = new TPISettings(ollama ? "OLLAMA" : aiVendor.equals("openai") ? "GENAI" : "DEEPSEEK");
		settings.setConsentStatus(true);
		if (ollama) {
			settings.setServerURL(apiKeyOrURL);
			// Ollama's properties are built without ORG; the key vendors get ORG so that
			// validation against the server succeeds.
			settings.setTpiProps(GenAIServiceUtil.getInstance().getTpiProps(aiVendor, "lab"));
		} else {
			settings.setApikey(apiKeyOrURL);
			settings.setTpiProps(GenAIServiceUtil.getInstance().getTpiProps(aiVendor, "lab", ORG));
		}
		// When the add reports false, the same settings are written as an update, so calling store
		// again for a vendor rewrites its settings.
		if (!handler.addGENAPIDetails(settings)) {
			handler.updateGENAIDetails(settings);
		}
		if (asDefault) {
			GenAIServiceUtil.getInstance().setDefaultAIVendor(aiVendor);
		}
	}
}
