/*
 * A singleton bound to the product name DEEPSEEK; the private constructor keeps INSTANCE the only
 * handler of this kind.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

/**
 * Stores the DeepSeek settings, under the product name DEEPSEEK.
 */
public class DeepSeekTPIHandler extends AbstractTPIHandler {

	private static final DeepSeekTPIHandler INSTANCE = new DeepSeekTPIHandler();

	private DeepSeekTPIHandler() {
		super("DEEPSEEK");
	}

	public static DeepSeekTPIHandler getInstance() {
		return INSTANCE;
	}
}
