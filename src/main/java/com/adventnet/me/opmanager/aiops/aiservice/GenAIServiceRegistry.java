/*
 * A lazily created singleton that caches each vendor's TPISettings in a concurrent map. The
 * constructor loads every vendor key once, and refresh reloads one vendor. The error handlers are
 * built once, never change, and are looked up by lowercased key.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.zoho.platformai.ai.conf.ConfigurationFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each AI vendor's stored settings and error handler, keyed by vendor key. The settings are read
 * from the database when the registry starts and again by refresh, which the settings handlers
 * call after every change. Ollama's server URL is handed to the AI connector, which sends its
 * chats there.
 */
public class GenAIServiceRegistry {

	private static GenAIServiceRegistry instance;

	private final Map<String, TPISettings> settingsByVendor = new ConcurrentHashMap<>();
	private final Map<String, AbstractGenAIHandler> handlersByVendor = Map.of("openai", new OpenAIGenAIHandler(), "deepseek", new DeepSeekGenAIHandler(), "ollama", new OllamaGenAIHandler());

	private GenAIServiceRegistry() {
		GenAIConstants.AI_VENDOR_TO_PRODUCT_MAP.keySet().forEach(this::refresh);
	}

	/**
	 * Synchronized, so concurrent first calls build only one instance; the constructor's database
	 * reads run inside this lock.
	 */
	public static synchronized GenAIServiceRegistry getInstance() {
		if (instance == null) {
			instance = new GenAIServiceRegistry();
		}
		return instance;
	}

	/** The vendor's stored settings, or null when it is not configured. */
	public TPISettings getSettings(String aiVendor) {
		return aiVendor == null ? null : settingsByVendor.get(aiVendor.toLowerCase());
	}

	public AbstractGenAIHandler getAIHandler(String aiVendor) {
		// An unknown key gives null, and a null aiVendor throws NullPointerException.
		return handlersByVendor.get(aiVendor.toLowerCase());
	}

	/** Reads the vendor's settings from the database again. */
	public void refresh(String aiVendor) {
		String vendor = aiVendor.toLowerCase();
		try {
			TPISettings settings = GenAIServiceDBUtil.getInstance().getSettings(GenAIConstants.AI_VENDOR_TO_PRODUCT_MAP.get(vendor));
			// When no settings are stored, the cached entry is removed, so a deleted vendor stops
			// being reported as configured.
			if (settings == null) {
				settingsByVendor.remove(vendor);
				return;
			}
			settingsByVendor.put(vendor, settings);
			// Only a non-null server URL is handed to the connector; a URL that becomes null
			// leaves the connector's previous base URL in place.
			if (settings.getServerURL() != null) {
				ConfigurationFactory.getInstance(null, vendor, null).setBaseURL(settings.getServerURL());
			}
		} catch (Exception e) {
			AIOpsLogger.printErr(1, "Cannot read the " + vendor + " settings :: ", e);
		}
	}
}
