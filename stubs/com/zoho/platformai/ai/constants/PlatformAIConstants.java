/*
 * Stand-in for the AI client library's constants (not served by any registry): the kinds of call
 * a request's "category" names.
 */
package com.zoho.platformai.ai.constants;

public class PlatformAIConstants {

	public enum Endpoint {
		CHAT
	}
}
