/*
 * A mutable bean passed between the settings API and the handlers; a handler may overwrite its API
 * key with the masked text before returning it.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One AI vendor's stored settings: its product name (GENAI, DEEPSEEK or OLLAMA), API key, the
 * user's consent to send data to it, its server URL (Ollama) and its named values.
 */
public class TPISettings {

	private String productName;
	private String apikey;
	/**
	 * False until it is set.
	 */
	private boolean consentStatus;
	private String serverURL;
	/**
	 * Starts as an empty list, so getTpiProps never returns null unless setTpiProps was given
	 * null, and the getter returns this live list.
	 */
	private List<TPIProps> tpiProps = new ArrayList<>();

	public TPISettings(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public boolean getConsentStatus() {
		return consentStatus;
	}

	public void setConsentStatus(boolean consentStatus) {
		this.consentStatus = consentStatus;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public List<TPIProps> getTpiProps() {
		return tpiProps;
	}

	public void setTpiProps(List<TPIProps> tpiProps) {
		this.tpiProps = tpiProps;
	}
}
