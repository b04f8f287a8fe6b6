/*
 * Turns an AI vendor's failed chat into text for the user. getGenAIErrorResponse asks the subclass
 * for a message key, resolves it with the vendor's display name, and falls back first to the
 * vendor's own message, then to a generic key.
 */
package com.adventnet.me.opmanager.aiops.aiservice;

import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * Turns an AI vendor's refusal of a chat into the text the user sees. The connector gives the
 * HTTP status (0 when there was no reply) and the vendor's own error object; each vendor's
 * subclass picks the message for the statuses and error codes that vendor documents. Other
 * refusals show the vendor's own message.
 */
public abstract class AbstractGenAIHandler {

	private final String aiVendor;

	protected AbstractGenAIHandler(String aiVendor) {
		this.aiVendor = aiVendor;
	}

	public String getGenAIErrorResponse(int errorCode, JSONObject apiError) {
		// A null error object is treated as an empty one, so the lookups below never see null.
		JSONObject error = apiError == null ? new JSONObject() : apiError;
		String vendorName = GenAIConstants.AI_VENDOR_TO_NAME_MAP.get(aiVendor);
		String messageKey = getMessageKey(errorCode, error);
		// The order matters: a subclass key wins over the vendor's text, which wins over the
		// generic key. For example, DeepSeek status 429 always shows the rate-limit key, even when
		// the vendor sent a message.
		if (messageKey == null && !error.optString("message").isEmpty()) {
			return error.getString("message");
		}
		// The resolved text is a MessageFormat pattern whose {0} receives the vendor's display
		// name; a vendor key missing from the name map formats as null.
		return MessageFormat.format(NmsUtil.GetString(messageKey == null ? "webclient.zia.unable.platform.response" : messageKey), vendorName);
	}

	/** The message key for this refusal, or null to show the vendor's message. */
	protected abstract String getMessageKey(int errorCode, JSONObject apiError);
}
