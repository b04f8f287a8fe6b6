/*
 * Each subclass fixes one product name and reaches these operations through a singleton. Reads and
 * writes go through GenAIServiceDBUtil, and every write that reaches the database is followed by a
 * registry refresh for the vendor mapped from the product name. Removal also reads the stored
 * default vendor first; when the removed vendor was the default, it hands the default on through
 * GenAIModelRegistry and GenAIServiceUtil.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.aiops.aiservice.GenAIConstants;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIModelRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceDBUtil;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceRegistry;
import com.adventnet.me.opmanager.aiops.aiservice.GenAIServiceUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.persistence.DataAccessException;

/**
 * Stores one AI vendor's settings in the database and refreshes the service registry after every
 * change. Removing the default vendor's settings makes the next vendor with usable settings the
 * default, or leaves no default.
 */
public abstract class AbstractTPIHandler {

	/**
	 * Only getGenAISettings uses this field; add and update go by the product name inside the
	 * settings they are given.
	 */
	private final String productName;

	protected AbstractTPIHandler(String productName) {
		this.productName = productName;
	}

	/** The stored settings, with the API key replaced by "configured" when masked; null when there are none. */
	public TPISettings getGenAISettings(boolean mask) throws DataAccessException {
		TPISettings settings = GenAIServiceDBUtil.getInstance().getSettings(productName);
		// The key is replaced on the returned object only when one is stored, so a vendor without
		// a key still reports none.
		if (settings != null && mask && settings.getApikey() != null) {
			settings.setApikey(TPIConstants.MASKED_APIKEY);
		}
		return settings;
	}

	/** Stores new settings; false when the vendor has settings already. */
	public Boolean addGENAPIDetails(TPISettings settings) throws TPIException {
		try {
			if (GenAIServiceDBUtil.getInstance().getSettings(settings.getProductName()) != null) {
				return false;
			}
			GenAIServiceDBUtil.getInstance().addSettings(settings);
		} catch (DataAccessException e) {
			throw new TPIException(TPIConstants.TPI_STORE_FAILED, "Cannot store the " + settings.getProductName() + " settings", e);
		}
		// Reached only after the store succeeded, since a failure leaves through the TPIException
		// above.
		refresh(settings.getProductName());
		return true;
	}

	/** Rewrites the stored settings; false when the vendor has none. */
	public Boolean updateGENAIDetails(TPISettings settings) throws TPIException {
		boolean updated;
		try {
			updated = GenAIServiceDBUtil.getInstance().updateSettings(settings);
		} catch (DataAccessException e) {
			throw new TPIException(TPIConstants.TPI_STORE_FAILED, "Cannot update the " + settings.getProductName() + " settings", e);
		}
		// The refresh runs even when no row was updated.
		refresh(settings.getProductName());
		return updated;
	}

	/** Removes the settings stored under the product name. */
	public void resetGENAIDetails(String product) throws TPIException {
		String aiVendor = GenAIConstants.PRODUCT_TO_AI_VENDOR_MAP.get(product);
		try {
			// The default vendor is read before the settings are deleted, and the hand-over takes
			// place only after the registry refresh.
			boolean wasDefault = aiVendor.equals(GenAIServiceDBUtil.getInstance().getDefaultAIVendor());
			GenAIServiceDBUtil.getInstance().deleteSettings(product);
			refresh(product);
			if (wasDefault) {
				GenAIModelRegistry registry = GenAIModelRegistry.getInstance();
				// The next candidate is taken before the old default is reset, and an empty answer
				// leaves the default unset.
				String nextVendor = registry.getEligibleAIVendor(aiVendor);
				registry.resetDefaultAIVendor(aiVendor);
				if (!nextVendor.isEmpty()) {
					GenAIServiceUtil.getInstance().setDefaultAIVendor(nextVendor);
				}
			}
		} catch (DataAccessException e) {
			throw new TPIException(TPIConstants.TPI_STORE_FAILED, "Cannot remove the " + product + " settings", e);
		}
	}

	private static void refresh(String product) {
		// Refreshes only the registry entry of the vendor that this product maps to.
		GenAIServiceRegistry.getInstance().refresh(GenAIConstants.PRODUCT_TO_AI_VENDOR_MAP.get(product));
	}
}
