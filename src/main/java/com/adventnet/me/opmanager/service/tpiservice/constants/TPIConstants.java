/*
 * Holds the constants and lookup maps of the AI vendor settings API, all fixed at class
 * initialization.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the AI vendors' stored settings and the texts of the settings API. GENAI_TPI_COLUMNS
 * gives, per vendor key, the TPIProps property name of its organization name, organization ID and
 * vendor name. GENAI_INTERNAL_ERROR_CODES gives the message pattern of each settings outcome, with
 * {0} for the vendor's display name.
 */
public class TPIConstants {

	/** Sent in place of a stored API key, and sent back by the client to keep it. */
	public static final String MASKED_APIKEY = "configured";

	/** The error code of a settings change that could not be written. */
	public static final int TPI_STORE_FAILED = 5000;

	/**
	 * The key organizationId maps to the property name organizationID, with a capital D, so
	 * property lookups must use the value side.
	 */
	private static final Map<String, String> GENAI_COLUMNS = Map.of("organizationName", "organizationName", "organizationId", "organizationID", "vendorName", "vendorName");

	/**
	 * All three vendor keys share one map, and both levels come from Map.of, so any attempt to
	 * change either one throws.
	 */
	public static final Map GENAI_TPI_COLUMNS = Map.of("openai", GENAI_COLUMNS, "deepseek", GENAI_COLUMNS, "ollama", GENAI_COLUMNS);

	public static final Map GENAI_INTERNAL_ERROR_CODES = new HashMap<String, String>();

	static {
		for (String outcome : new String[] {"add_success", "add_failure", "update_success", "update_failure", "reset_success", "reset_failure"}) {
			// Each outcome has its underscores turned into dots to form the resource key, so
			// add_success reads webclient.tpi.genai.add.success.
			GENAI_INTERNAL_ERROR_CODES.put(outcome, NmsUtil.GetString("webclient.tpi.genai." + outcome.replace('_', '.')));
		}
	}
}
