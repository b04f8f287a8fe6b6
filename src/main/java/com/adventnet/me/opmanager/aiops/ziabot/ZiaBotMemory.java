/*
 * Keeps one JSON memory per chat key in a concurrent map: get creates it on demand with an empty
 * context, getContext only reads it, and clear drops it.
 */
package com.adventnet.me.opmanager.aiops.ziabot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * What the chat bot remembers of each conversation, by chat key: the context (chosen device,
 * group or probe), the form it offered last and the option answered before the last action.
 */
public class ZiaBotMemory {

	private final Map<String, JSONObject> chats = new ConcurrentHashMap<>();

	/** The conversation's memory, empty at first. */
	public JSONObject get(String chatKey) {
		// The stored object itself is returned, so a caller's writes persist until clear.
		return chats.computeIfAbsent(chatKey, key -> new JSONObject().put("context", new JSONObject()));
	}

	/** The conversation's context, without starting a memory for it. */
	public JSONObject getContext(String chatKey) {
		JSONObject chat = chats.get(chatKey);
		// An unknown key yields a fresh object that is never stored.
		return chat == null ? new JSONObject() : chat.getJSONObject("context");
	}

	/** Forgets the conversation. */
	public void clear(String chatKey) {
		chats.remove(chatKey);
	}
}
