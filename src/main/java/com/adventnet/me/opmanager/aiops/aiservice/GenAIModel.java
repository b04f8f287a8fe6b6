/*
 * A mutable holder for a model's vendor key, model name and system prompt per prompt type. The
 * prompt map is stored as passed, without a copy, and the getter returns that same map.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import java.util.Map;

/**
 * One AI vendor's model as the registry holds it: the vendor key (openai, deepseek, ollama), the
 * model name sent with each chat, and the system prompt of each PromptType, keyed by its name.
 * The registry hands out the same instances to every caller.
 */
public class GenAIModel {

	private String modelName;
	private String aiVendor;
	private final Map<String, String> modelPrompts;
	private String currentPrompt;

	public GenAIModel(String modelName, String aiVendor, Map<String, String> modelPrompts) {
		this.modelName = modelName;
		this.aiVendor = aiVendor;
		this.modelPrompts = modelPrompts;
	}

	public String getAiVendor() {
		return aiVendor;
	}

	/**
	 * The setters change this object in place, so every holder of the same instance sees the new
	 * vendor or model.
	 */
	public void setAiVendor(String aiVendor) {
		this.aiVendor = aiVendor;
	}

	/** The vendor's display name, such as OpenAI. */
	public String getVendorName() {
		// The key is lowercased before the lookup, so "OpenAI" resolves. An unknown key falls back
		// to itself, and a null aiVendor throws NullPointerException.
		return GenAIConstants.AI_VENDOR_TO_NAME_MAP.getOrDefault(aiVendor.toLowerCase(), aiVendor);
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public Map<String, String> getModelPrompts() {
		return modelPrompts;
	}

	/** Records the PromptType name of the summary being asked for. */
	public void setCurrentPrompt(String currentPrompt) {
		this.currentPrompt = currentPrompt;
	}
}
