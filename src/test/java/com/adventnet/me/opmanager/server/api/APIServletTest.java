/*
 * Checks that the JSON API refuses a wrong or empty apiKey with error 5001, even on a known
 * operation, and that the test user's key on an unknown path reaches the lookup, which answers
 * 5002 and names the path.
 */
package com.adventnet.me.opmanager.server.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.TestServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class APIServletTest {

	@Test
	void wrongOrMissingKeyIsRefusedBeforeTheHandlerLookup() throws Exception {
		assertEquals(5001, TestServer.callJSON("zia/getZiaInsights", Map.of("apiKey", "wrong")).getJSONObject("error").getInt("code"));
		assertEquals(5001, TestServer.callJSON("zia/getZiaInsights", Map.of("apiKey", "")).getJSONObject("error").getInt("code"));
	}

	@Test
	void rightKeyReachesTheHandlerLookup() throws Exception {
		JSONObject error = TestServer.callJSON("nosuchhandler/anything", Map.of()).getJSONObject("error");
		assertEquals(5002, error.getInt("code"));
		assertEquals("Unknown operation /nosuchhandler/anything", error.getString("message"));
	}
}
