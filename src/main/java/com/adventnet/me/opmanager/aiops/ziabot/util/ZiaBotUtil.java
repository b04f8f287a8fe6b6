/*
 * Holds the single bot, which initialize builds once, and turns the bot's replies for a chat key
 * into the client's shape, adding the client's chat id and the conversation's context read from
 * the bot's memory. initialize must have run before getNextReply or formatBotResponse, since both
 * use the bot without a null check.
 */
package com.adventnet.me.opmanager.aiops.ziabot.util;

import com.adventnet.me.opmanager.aiops.ziabot.ZiaBot;
import com.adventnet.nms.util.NmsUtil;

import org.json.JSONObject;

/**
 * The chat bot's entry points: the bot the start builds, whether this server may offer it, the
 * next reply of a conversation and the form in which replies go to the client.
 */
public class ZiaBotUtil {

	private static final ZiaBotUtil INSTANCE = new ZiaBotUtil();
	private static final String CHAT_ID = "#ChatID#";

	/**
	 * Volatile so that a bot built under the lock in initialize is seen by threads that read it
	 * without the lock.
	 */
	private volatile ZiaBot ziaBot;

	public static ZiaBotUtil getInstance() {
		return INSTANCE;
	}

	/** Builds the bot; the start calls it. */
	public synchronized void initialize() {
		if (ziaBot == null) {
			ziaBot = new ZiaBot();
		}
	}

	public boolean isZiaBotInitialized() {
		return ziaBot != null;
	}

	/** The bot answers about the monitoring module's devices, alarms, groups and interfaces; a NetFlow or firewall analyzer server does not offer it. */
	public boolean isModuleAccessRestricted() {
		return NmsUtil.isNetFlow || NmsUtil.isFWA;
	}

	public ZiaBot getZiaBot() {
		return ziaBot;
	}

	/** The bot's answer to an option id or a form submission, formatted for the client. */
	public JSONObject getNextReply(String input, String chatKey) throws Exception {
		return formatBotResponse(ziaBot.next(input, chatKey), chatKey);
	}

	/** {chatID, key, message_details, context}: the bot's reply with the client's chat id and the conversation's context. */
	public JSONObject formatBotResponse(JSONObject reply, String chatKey) {
		// The chat id is whatever follows the #ChatID# marker: for "u7#ChatID#42" it is "42".
		return new JSONObject().put("chatID", chatKey.substring(chatKey.indexOf(CHAT_ID) + CHAT_ID.length())).put(ZiaConstants.KEY, reply.getString(ZiaConstants.KEY))
				.put(ZiaConstants.MESSAGE_DETAILS, reply.getJSONArray(ZiaConstants.MESSAGE_DETAILS)).put(ZiaConstants.CONTEXT, ziaBot.getMemory().getContext(chatKey));
	}
}
