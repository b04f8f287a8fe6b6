/*
 * Stand-in for the AI client library's connector (not served by any registry). It sends a chat to
 * an AI vendor over HTTP and checks a vendor's API key, with the vendor's configuration read from
 * <vendor>.properties in the folder given to initialize. A vendor of style "openai" gets an
 * OpenAI-style chat completion (bearer key, organization header); one of style "ollama" an
 * Ollama-style chat. An answer comes back as {"data":{"results":[text],"usage":{prompt_tokens,
 * completion_tokens,total_tokens}}}, a refusal as {"error":{"code":HTTP status,"api_error":the
 * vendor's error object}}. When no reply comes, generate and validateToken throw an IOException
 * whose message starts with "Connection Exception" or "Socket Exception".
 */
package com.zoho.platformai.ai.connector;

import com.zoho.platformai.ai.auth.TokenAuthorization;
import com.zoho.platformai.ai.client.AINetworkClientImpl;
import com.zoho.platformai.ai.conf.CallConfiguration;
import com.zoho.platformai.ai.conf.Configuration;
import com.zoho.platformai.ai.conf.ConfigurationFactory;
import com.zoho.platformai.ai.constants.PlatformAIConstants.Endpoint;
import com.zoho.platformai.common.util.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIClientConnector {

	private final String aiVendor;

	public static void initialize(String confPath) {
		initialize(confPath, null, false);
	}

	/** Reads the vendors' configurations from confPath; calls go through the proxy of proxyConfig, or the JVM's proxy settings when useSystemProxy. */
	public static void initialize(String confPath, HashMap<String, String> proxyConfig, boolean useSystemProxy) {
		ConfigurationFactory.initialize(confPath);
		AINetworkClientImpl.initialize(proxyConfig, useSystemProxy);
	}

	public AIClientConnector(String aiVendor) {
		this.aiVendor = aiVendor;
	}

	/** Sends request {chat:[{role,content}...], model, category} with token {access_token, organization_id}. */
	public JSONObject generate(JSONObject token, JSONObject request) throws IOException {
		Configuration configuration = ConfigurationFactory.getInstance(null, aiVendor, null);
		JSONObject body = new JSONObject().put("model", request.getString("model")).put("messages", request.getJSONArray("chat"));
		if (configuration.isOllamaStyle()) {
			body.put("stream", false);
		}
		JSONObject reply = call(token, configuration.getApi(Endpoint.valueOf(request.getString("category").toUpperCase())), body);
		if (reply.has("error")) {
			return reply;
		}
		JSONObject usage = new JSONObject();
		String text;
		if (configuration.isOllamaStyle()) {
			text = reply.getJSONObject("message").getString("content");
			usage.put("prompt_tokens", reply.optInt("prompt_eval_count")).put("completion_tokens", reply.optInt("eval_count"))
					.put("total_tokens", reply.optInt("prompt_eval_count") + reply.optInt("eval_count"));
		} else {
			text = reply.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
			usage = reply.getJSONObject("usage");
		}
		return new JSONObject().put("data", new JSONObject().put("results", new JSONArray().put(text)).put("usage", usage));
	}

	/** Asks the vendor for its model list with the token; the list under "data", or the refusal. */
	public JSONObject validateToken(JSONObject token) throws IOException {
		JSONObject reply = call(token, ConfigurationFactory.getInstance(null, aiVendor, null).getModelsApi(), null);
		return reply.has("error") ? reply : new JSONObject().put("data", reply);
	}

	/** GETs the path (POSTs the body, when given) and gives back the vendor's JSON answer or {"error":{code, api_error}}. */
	private JSONObject call(JSONObject token, String api, JSONObject body) throws IOException {
		Configuration configuration = ConfigurationFactory.getInstance(null, aiVendor, null);
		CallConfiguration call = ConfigurationFactory.getCallConfigurationInstance(aiVendor, configuration);
		call.setApi(api);
		call.setAuthorization(new TokenAuthorization(token));
		Map<String, Object> response = body == null ? AINetworkClientImpl.getRequest(call) : AINetworkClientImpl.postRequest(call, body);
		int code = (Integer) response.get("responseCode");
		String text = String.valueOf(response.get("response"));
		if (code == 0) {
			throw new IOException(text);
		}
		JSONObject reply = CommonUtil.constructJSONObject(text);
		if (code == 200 && reply != null) {
			return reply;
		}
		JSONObject apiError = reply == null ? null : reply.optJSONObject("error");
		if (apiError == null) {
			apiError = new JSONObject().put("message", reply == null ? text : reply.optString("error", text));
		}
		return new JSONObject().put("error", new JSONObject().put("code", code).put("api_error", apiError));
	}
}
