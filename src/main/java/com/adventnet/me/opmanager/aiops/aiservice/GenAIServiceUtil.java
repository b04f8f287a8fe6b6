/*
 * Sits between the settings API and storage. It picks the TPI handler for a vendor key and
 * flattens that handler's TPISettings into Properties. It builds property lists from
 * TPIConstants.GENAI_TPI_COLUMNS and reports each vendor's state from the registry cache and the
 * stored default. Setting the default writes to the database first and then updates the model
 * registry, so the two agree only once both calls succeed.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.handler.AbstractTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.DeepSeekTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.GENAITPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.OllamaTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.persistence.DataAccessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The AI vendor settings as the settings API sees them: whether settings are usable, a vendor's
 * settings by the names of the API's parameters, the named values to store, the list of vendors
 * and the choice of the default vendor.
 */
public class GenAIServiceUtil {

	private static final GenAIServiceUtil INSTANCE = new GenAIServiceUtil();

	public static GenAIServiceUtil getInstance() {
		return INSTANCE;
	}

	/** True unless the user consented and the vendor has its API key (Ollama: its server URL). */
	public static boolean tpiSettingNotValid(TPISettings settings) {
		if (settings == null || !settings.getConsentStatus()) {
			return true;
		}
		// Ollama needs its server URL and other products their API key; a value that is blank
		// after trimming counts as missing. For example, consent given, product DEEPSEEK and key "
		// " give true.
		String needed = "OLLAMA".equalsIgnoreCase(settings.getProductName()) ? settings.getServerURL() : settings.getApikey();
		return needed == null || needed.trim().isEmpty();
	}

	/** APIKEY (or BASEURL), consentStatus, isDefault and the stored named values of the vendor; empty when it is not configured. */
	public Properties getGenAISettingsByVendor(String aiVendor, boolean mask) throws DataAccessException {
		Properties props = new Properties();
		AbstractTPIHandler handler = getTPIHandler(aiVendor);
		// mask is passed to the handler, which decides what the returned key looks like. An
		// unknown vendor has no handler and gets empty Properties.
		TPISettings settings = handler == null ? null : handler.getGenAISettings(mask);
		if (settings == null) {
			return props;
		}
		if (settings.getApikey() != null) {
			props.setProperty("APIKEY", settings.getApikey());
		}
		if (settings.getServerURL() != null) {
			props.setProperty("BASEURL", settings.getServerURL());
		}
		// consentStatus and isDefault go in through put as Booleans, not strings, so getProperty
		// returns null for them and callers must use get.
		props.put("consentStatus", settings.getConsentStatus());
		// The default is read from the database on every call, not from the registry.
		props.put("isDefault", aiVendor.equalsIgnoreCase(GenAIServiceDBUtil.getInstance().getDefaultAIVendor()));
		for (TPIProps prop : settings.getTpiProps()) {
			// Null values are skipped, because Properties, being a Hashtable, rejects null values.
			if (prop.getValue() != null) {
				props.setProperty(prop.getProperty(), prop.getValue());
			}
		}
		return props;
	}

	/** The named values to store for a key-based vendor: organization name and ID. */
	public List<TPIProps> getTpiProps(String aiVendor, String organizationName, String organizationID) {
		List<TPIProps> props = getTpiProps(aiVendor, organizationName);
		// The column map is looked up with aiVendor exactly as passed, so its case must match the
		// TPIConstants keys. The resulting list holds the organization name first, then the ID.
		Map<String, String> columns = (Map<String, String>) TPIConstants.GENAI_TPI_COLUMNS.get(aiVendor);
		if (columns != null) {
			props.add(new TPIProps(columns.get("organizationId"), organizationID));
		}
		return props;
	}

	/** The named values to store for Ollama: the organization name. Empty for an unknown vendor. */
	public List<TPIProps> getTpiProps(String aiVendor, String organizationName) {
		List<TPIProps> props = new ArrayList<>();
		Map<String, String> columns = (Map<String, String>) TPIConstants.GENAI_TPI_COLUMNS.get(aiVendor);
		// An unknown vendor gets an empty list, so no named values are built for it.
		if (columns != null) {
			props.add(new TPIProps(columns.get("organizationName"), organizationName));
		}
		return props;
	}

	/** Stores the vendor as the default and makes it the registry's default model. */
	public void setDefaultAIVendor(String aiVendor) throws DataAccessException {
		// The database comes first: if storing fails, the exception stops the call before the
		// model registry changes.
		GenAIServiceDBUtil.getInstance().setDefaultAIVendor(aiVendor);
		GenAIModelRegistry.getInstance().updateDefaultAIVendor(aiVendor);
	}

	/** Each vendor key with its display name, whether it is configured and whether it is the default. */
	public Properties getGenAIVendors() throws DataAccessException {
		Properties vendors = new Properties();
		String defaultVendor = GenAIServiceDBUtil.getInstance().getDefaultAIVendor();
		for (Map.Entry<String, String> vendor : GenAIConstants.AI_VENDOR_TO_NAME_MAP.entrySet()) {
			// configured comes from the registry cache and isDefault from the database, so a
			// settings change not yet refreshed into the registry can still show the old
			// configured value.
			vendors.put(vendor.getKey(), new JSONObject().put("name", vendor.getValue())
					.put("configured", !tpiSettingNotValid(GenAIServiceRegistry.getInstance().getSettings(vendor.getKey())))
					.put("isDefault", vendor.getKey().equals(defaultVendor)));
		}
		return vendors;
	}

	private static AbstractTPIHandler getTPIHandler(String aiVendor) {
		// The key is lowercased, so "OpenAI" and "openai" pick the same handler; a null key throws
		// NullPointerException.
		switch (aiVendor.toLowerCase()) {
		case "openai":
			return GENAITPIHandler.getInstance();
		case "deepseek":
			return DeepSeekTPIHandler.getInstance();
		case "ollama":
			return OllamaTPIHandler.getInstance();
		default:
			return null;
		}
	}
}
