/*
 * Fixed lookup tables between vendor keys, display names and stored product names. Lookups go both
 * ways, vendor to product and product to vendor, so the four maps must stay consistent with each
 * other.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import java.util.Map;

/**
 * The AI vendors: their keys (openai, deepseek, ollama), display names, and the product names
 * their settings are stored under (GENAI, DEEPSEEK, OLLAMA).
 */
public class GenAIConstants {

	public static final Map<String, String> AI_VENDOR_TO_NAME_MAP = Map.of("openai", "OpenAI", "deepseek", "DeepSeek", "ollama", "Ollama");

	public static final Map<String, String> TPI_PRODUCT_TO_NAME_MAP = Map.of("GENAI", "OpenAI", "DEEPSEEK", "DeepSeek", "OLLAMA", "Ollama");

	/**
	 * Map.of builds immutable maps that reject null keys, so get(null) throws. The vendor-key
	 * callers here lowercase the key before the lookup.
	 */
	public static final Map<String, String> AI_VENDOR_TO_PRODUCT_MAP = Map.of("openai", "GENAI", "deepseek", "DEEPSEEK", "ollama", "OLLAMA");

	public static final Map<String, String> PRODUCT_TO_AI_VENDOR_MAP = Map.of("GENAI", "openai", "DEEPSEEK", "deepseek", "OLLAMA", "ollama");
}
