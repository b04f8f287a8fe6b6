/*
 * A singleton bound to the product name GENAI.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

/**
 * Stores the OpenAI settings, under the product name GENAI.
 */
public class GENAITPIHandler extends AbstractTPIHandler {

	private static final GENAITPIHandler INSTANCE = new GENAITPIHandler();

	private GENAITPIHandler() {
		super("GENAI");
	}

	public static GENAITPIHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * A static shortcut that removes the GENAI settings through the single instance, including the
	 * default vendor hand-over.
	 */
	public static void resetGENAIDetails() throws TPIException {
		INSTANCE.resetGENAIDetails("GENAI");
	}
}
