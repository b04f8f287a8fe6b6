/*
 * Tests PlatformAIUtil's summary, script and validation calls end to end against the LLM vendor
 * server set up by GenAITestVendors. Each test resets the vendor settings and stores only the
 * vendor it needs. Success checks compare usage-statistic and audit row counts before and after a
 * call. Failure checks expect a fixed text under "message" or under "error" then "message".
 */
package com.adventnet.me.opmanager.aiops.platformAI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.aiops.GenAITestVendors;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIModelRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.PromptType;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PlatformAIUtilTest {

	private final PlatformAIUtil util = PlatformAIUtil.getInstance();

	private static long count(String sql, Object... params) throws Exception {
		// Returns the first value of the query and casts it to Long; the COUNT queries here must
		// come back as Long or the cast fails.
		return (Long) DBQueryUtil.getFirstValue(sql, params);
	}

	@Test
	void summariesAreAnsweredByTheDefaultVendorAndRecorded() throws Exception {
		GenAITestVendors.resetAll();
		GenAITestVendors.store("openai", GenAITestVendors.KEY, true);
		// Counting before the call means rows left by earlier runs do not matter; only an increase
		// of exactly one is checked.
		long usage = count("SELECT COUNT(*) FROM PlatformAIUsageStats WHERE AIVENDOR = 'openai' AND AIMODEL = 'gpt-4-turbo' AND OPERATION = ?", "webclient.zia.genai.operation.devicesummary");
		long audits = count("SELECT COUNT(*) FROM Audit WHERE OPERATIONID = ? AND DESCRIPTION LIKE '%Device summary'", OpManagerServerUtil.auditOperations.get("webclient.genai.summarize.success"));

		// The assertions below expect the reply to carry each input field, with the two-element
		// alert array shown as "2 entries".
		JSONObject device = util.getDeviceSummary(new JSONObject().put("Device Name", "web-1").put("Device Alerts", new Object[] {"a", "b"}));
		assertEquals("success", device.getString("status"));
		assertTrue(device.getString("message").contains("- Device Name: web-1"), device.toString());
		assertTrue(device.getString("message").contains("- Device Alerts: 2 entries"));
		assertEquals(usage + 1, count("SELECT COUNT(*) FROM PlatformAIUsageStats WHERE AIVENDOR = 'openai' AND AIMODEL = 'gpt-4-turbo' AND OPERATION = ?", "webclient.zia.genai.operation.devicesummary"));
		assertEquals(audits + 1, count("SELECT COUNT(*) FROM Audit WHERE OPERATIONID = ? AND DESCRIPTION LIKE '%Device summary'", OpManagerServerUtil.auditOperations.get("webclient.genai.summarize.success")));

		// The JSON contracts: the keys the prompts ask for come back under the short names.
		JSONObject alarm = util.getAlarmSummary(new JSONObject().put("Alarm Message", "CPU high"));
		// The key set must match exactly, so an extra or missing key fails the test.
		assertEquals(Set.of("alarmSummary", "rootCause", "remediationSteps", "workflows"), alarm.keySet());
		assertTrue(alarm.getString("rootCause").contains("Alarm Message: CPU high"));
		assertEquals(Set.of("problemSummary", "rootCause", "propagation", "recommendedActions"), util.getProblemRCASummary(new JSONObject().put("problemAlerts", 3)).keySet());
		JSONObject script = util.generateScriptTemplate("check CPU usage with bash");
		assertTrue(script.getString("ScriptBody").contains("check CPU usage with bash"), script.toString());
	}

	@Test
	void plainTextRepliesToJSONSummariesBecomeFailures() throws Exception {
		GenAITestVendors.resetAll();
		GenAITestVendors.store("openai", GenAITestVendors.KEY, true);
		// Prompts that name no keys: the vendor answers in Markdown.
		Map<String, String> prompts = GenAIModelRegistry.getInstance().getDefaultModel().getModelPrompts();
		String alarmPrompt = prompts.put(PromptType.SINGLE_ALARM.name(), "Summarize the alarm.");
		String rcaPrompt = prompts.put(PromptType.PROBLEM_RCA.name(), "Summarize the problem.");
		try {
			// A reply that does not name the expected keys ends as a failure instead of a summary.
			assertEquals("Unable to get a response from OpenAI. Try again later.", util.getAlarmSummary(new JSONObject()).getJSONObject("error").getString("message"));
			assertEquals("failure", util.getProblemRCASummary(new JSONObject()).getString("status"));
		} finally {
			prompts.put(PromptType.SINGLE_ALARM.name(), alarmPrompt);
			prompts.put(PromptType.PROBLEM_RCA.name(), rcaPrompt);
		}
	}

	@Test
	void refusalsAndMissingSettingsBecomeMessages() throws Exception {
		GenAITestVendors.resetAll();
		// With no settings stored, openai is made the default by name, so the call reaches the
		// not-configured message.
		GenAIModelRegistry.getInstance().updateDefaultAIVendor("openai");
		assertEquals("OpenAI settings are not configured.", util.getGroupSummary(new JSONObject()).getJSONObject("error").getString("message"));

		// Rewrites the openai settings with a key the server refuses.
		GenAITestVendors.store("openai", "wrong-key", true);
		assertEquals("The API key is not valid.", util.getRecentAlarmsSummary(new JSONObject()).getString("message"));

		GenAITestVendors.store("openai", GenAITestVendors.KEY, true);
		// gpt-4o is not among the models the server was started with.
		GenAIModelRegistry.getInstance().updateBaseSubModel("gpt-4o", "openai");
		try {
			assertEquals("OpenAI does not serve the configured model.", util.getNFADeviceSummary(new JSONObject()).getString("message"));
		} finally {
			// Puts back the model the server serves, for later tests.
			GenAIModelRegistry.getInstance().updateBaseSubModel("gpt-4-turbo", "openai");
		}

		// A URL with nothing listening turns into the connection message for Ollama.
		GenAITestVendors.store("ollama", GenAITestVendors.closedURL(), true);
		assertEquals("Cannot connect to the Ollama server. Check that it is running and that the base URL is right.",
				util.getFWARuleRiskSummary(new JSONObject()).getString("message"));
		// Storing the server's URL replaces the closed one, and the call then succeeds.
		GenAITestVendors.store("ollama", GenAITestVendors.baseURL(), true);
		JSONObject ollama = util.getFWAPolicyAnomalySummary(new JSONObject().put("Resource Name", "fw-1"));
		assertTrue(ollama.getString("message").contains("Resource Name: fw-1"), ollama.toString());
		GenAITestVendors.resetAll();
	}

	@Test
	void vendorKeysAndOllamaURLsAreCheckedWithTheVendor() throws Exception {
		GenAITestVendors.baseURL();
		// Both the two-argument form and the three-argument form with "deepseek" accept the
		// server's key and organization.
		assertTrue(util.validateAIVendorConfiguration(GenAITestVendors.KEY, GenAITestVendors.ORG).getBoolean("is_valid"));
		assertTrue(util.validateAIVendorConfiguration(GenAITestVendors.KEY, null, "deepseek").getBoolean("is_valid"));
		JSONObject wrongKey = util.validateAIVendorConfiguration("sk-wrong", null);
		assertFalse(wrongKey.getBoolean("is_valid"));
		// The field at fault is named in error_field: APIKEY for a wrong key, organization_id for
		// a wrong organization.
		assertEquals("APIKEY", wrongKey.getString("error_field"));
		assertEquals("organization_id", util.validateAIVendorConfiguration(GenAITestVendors.KEY, "org-other", "deepseek").getString("error_field"));

		JSONObject ollama = util.validateOllamaConfiguration(GenAITestVendors.baseURL());
		assertTrue(ollama.getBoolean("is_valid"));
		// Index 2 is the third model in the list the server was started with.
		assertEquals("gpt-oss:20b", ollama.getJSONArray("models").getJSONObject(2).getString("name"));
		JSONObject unreachable = util.validateOllamaConfiguration(GenAITestVendors.closedURL());
		assertFalse(unreachable.getBoolean("is_valid"));
		assertTrue(unreachable.getString("error").startsWith("Cannot connect to the Ollama server"));
		// A reachable host on a path with nothing behind it gives the generic not-valid error, not
		// the connection error.
		assertEquals("The Ollama configuration is not valid.", util.validateOllamaConfiguration(GenAITestVendors.baseURL() + "/nothing").getString("error"));
	}
}
