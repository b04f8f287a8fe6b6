/*
 * Tests GenAIModelRegistry: model-name overrides from system properties, how stored vendor
 * settings choose the default and fallback vendors, and the masking and validation of settings.
 * The registry is a singleton, so rebuildRegistry clears it by reflection whenever a test changes
 * properties or settings that are only read when it is built. Tests that change shared state put
 * it back, in finally blocks or with trailing reset calls, so later tests start from the defaults.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.aiops.GenAITestVendors;
import com.adventnet.me.opmanager.service.tpiservice.handler.OllamaTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GenAIModelRegistryTest {

	/** Drops the registry, so that the next getInstance builds it from the parameters and the database again. */
	static void rebuildRegistry() throws Exception {
		// Clears the static genAiModelRegistry field; setAccessible is needed because the field is
		// not public.
		Field instance = GenAIModelRegistry.class.getDeclaredField("genAiModelRegistry");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	void modelOverridesApplyOnlyWhenTheirPatternMatches() throws Exception {
		// Sets one override per vendor. The assertions expect only the GENAI one to take effect,
		// while the DeepSeek and Ollama models keep their defaults.
		Map<String, String> overrides = Map.of("GENAI_MODEL", "gpt-4.1-2025-04-14", "DEEPSEEK_GENAI_MODEL", "deepseek-v3", "OLLAMA_GENAI_MODEL", "llama3 8b");
		overrides.forEach(System::setProperty);
		try {
			rebuildRegistry();
			GenAIModelRegistry registry = GenAIModelRegistry.getInstance();
			// Vendor names resolve regardless of case, as "OpenAI" shows.
			assertEquals("gpt-4.1-2025-04-14", registry.resolveAIVendor("OpenAI").getModelName());
			assertEquals("deepseek-chat", registry.resolveAIVendor("deepseek").getModelName());
			assertEquals("gpt-oss:20b", registry.resolveAIVendor("ollama").getModelName());
			// Expects a fixed number of prompts for the Ollama model.
			assertEquals(11, registry.resolveAIVendor("ollama").getModelPrompts().size());
			// An unknown vendor name resolves to null.
			assertNull(registry.resolveAIVendor("other"));
		} finally {
			// Clears the overrides and rebuilds, so later tests get the default model names.
			overrides.keySet().forEach(System::clearProperty);
			rebuildRegistry();
		}
	}

	@Test
	void storedSettingsDecideTheDefaultAndTheFallbackVendor() throws Exception {
		GenAITestVendors.resetAll();
		GenAITestVendors.store("openai", GenAITestVendors.KEY, false);
		// openai is stored without being made default; ollama is stored with the server's URL and
		// becomes the default.
		GenAITestVendors.store("ollama", GenAITestVendors.baseURL(), true);
		rebuildRegistry();
		GenAIModelRegistry registry = GenAIModelRegistry.getInstance();
		assertEquals("ollama", registry.getDefaultModel().getAiVendor());
		assertEquals("OLLAMA", registry.getDefaultTPISettings().getProductName());
		// An empty vendor name resolves to the default vendor.
		assertEquals("ollama", registry.resolveAIVendor("").getAiVendor());
		assertEquals(Set.of("openai", "ollama"), registry.getAllConfiguredTPISettings().keySet());
		// Each configured vendor names the other one as its eligible fallback.
		assertEquals("openai", registry.getEligibleAIVendor("ollama"));
		assertEquals("ollama", registry.getEligibleAIVendor("openai"));

		// The sub-model change shows in the default model at once; the next call puts the original
		// model back for later tests.
		registry.updateBaseSubModel("gpt-oss:120b", "ollama");
		assertEquals("gpt-oss:120b", registry.getDefaultModel().getModelName());
		registry.updateBaseSubModel("gpt-oss:20b", "ollama");

		// Removing the default vendor's settings hands the default to the next usable vendor.
		OllamaTPIHandler.getInstance().resetGENAIDetails("OLLAMA");
		assertEquals("openai", registry.getDefaultModel().getAiVendor());
		// The default also moves in the database, not only in the registry.
		assertEquals("openai", GenAIServiceDBUtil.getInstance().getDefaultAIVendor());
		// With only one vendor configured, there is no other to fall back to, so the result is an
		// empty string.
		assertEquals("", registry.getEligibleAIVendor("openai"));

		registry.updateDefaultAIVendor(null);
		assertEquals("openai", registry.getDefaultModel().getAiVendor(), "reloaded from the database");
		GenAITestVendors.resetAll();
		// Once every vendor's settings are removed, the registry has no default model or settings.
		assertNull(registry.getDefaultModel());
		assertNull(registry.getDefaultTPISettings());
	}

	@Test
	void settingsAreStoredMaskedAndValidatedPerVendor() throws Exception {
		GenAITestVendors.resetAll();
		GenAITestVendors.store("deepseek", "sk-deep", true);
		// With masking on, APIKEY comes back as "configured" rather than the key. The organization
		// name "lab" and ORG come from the properties store built.
		Properties deepseek = GenAIServiceUtil.getInstance().getGenAISettingsByVendor("deepseek", true);
		assertEquals("configured", deepseek.getProperty("APIKEY"));
		assertEquals("lab", deepseek.getProperty("organizationName"));
		assertEquals(GenAITestVendors.ORG, deepseek.getProperty("organizationID"));
		assertEquals(true, deepseek.get("isDefault"));
		// The registry holds the real key, and it looks vendors up regardless of case, as
		// "DeepSeek" shows.
		assertEquals("sk-deep", GenAIServiceRegistry.getInstance().getSettings("DeepSeek").getApikey());

		GenAITestVendors.store("deepseek", "sk-deep-2", false);
		// A second store for the same vendor replaces the key.
		assertEquals("sk-deep-2", GenAIServiceRegistry.getInstance().getSettings("deepseek").getApikey());
		// A vendor with no stored settings yields empty properties and is listed with configured
		// set to false.
		assertTrue(GenAIServiceUtil.getInstance().getGenAISettingsByVendor("ollama", true).isEmpty());
		assertFalse(((JSONObject) GenAIServiceUtil.getInstance().getGenAIVendors().get("ollama")).getBoolean("configured"));

		// null is not valid. An Ollama setting with consent needs its server URL, and without
		// consent it is not valid even with a URL.
		assertTrue(GenAIServiceUtil.tpiSettingNotValid(null));
		TPISettings ollama = new TPISettings("OLLAMA");
		ollama.setConsentStatus(true);
		assertTrue(GenAIServiceUtil.tpiSettingNotValid(ollama), "Ollama needs its server URL");
		ollama.setServerURL("http://localhost:11434");
		assertFalse(GenAIServiceUtil.tpiSettingNotValid(ollama));
		ollama.setConsentStatus(false);
		assertTrue(GenAIServiceUtil.tpiSettingNotValid(ollama), "no consent");
		GenAITestVendors.resetAll();
		assertNull(GenAIServiceRegistry.getInstance().getSettings("deepseek"));
	}
}
