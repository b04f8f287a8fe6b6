/*
 * Stand-in for the AI client library's vendor configuration (not served by any registry): one
 * vendor's base URL, API style ("openai" or "ollama") and the path of each call, read from
 * <vendor>.properties (keys baseURL, style, chat.api, models.api).
 */
package com.zoho.platformai.ai.conf;

import com.zoho.platformai.ai.constants.PlatformAIConstants.Endpoint;

import java.util.Properties;

public class Configuration {

	private final Properties props;

	Configuration(Properties props) {
		this.props = props;
	}

	public String getBaseURL() {
		return props.getProperty("baseURL");
	}

	public void setBaseURL(String baseURL) {
		props.setProperty("baseURL", baseURL);
	}

	public boolean isOllamaStyle() {
		return "ollama".equalsIgnoreCase(props.getProperty("style"));
	}

	/** The path of the endpoint's call, after the base URL. */
	public String getApi(Endpoint endpoint) {
		return props.getProperty(endpoint.name().toLowerCase() + ".api");
	}

	/** The path of the vendor's model list, which also checks an API key. */
	public String getModelsApi() {
		return props.getProperty("models.api");
	}
}
