/*
 * Keeps named caches as a thread-safe map of maps; a cache is created on its first put and shared
 * by all threads through the single instance.
 */
package com.adventnet.me.opmanager.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's named in-memory caches, such as "userIdcache" (user id to OpManagerAPICache),
 * which the API dispatcher fills for each caller.
 */
public class ITOMCacheUtil {

	private static final ITOMCacheUtil INSTANCE = new ITOMCacheUtil();

	private final Map<String, Map<Object, Object>> caches = new ConcurrentHashMap<>();

	public static ITOMCacheUtil getInstance() {
		return INSTANCE;
	}

	/** The value cached under the key, or null. */
	public Object get(String cacheName, Object key) {
		Map<Object, Object> cache = caches.get(cacheName);
		// An unknown cache gives null without being created.
		return cache == null ? null : cache.get(key);
	}

	public void put(String cacheName, Object key, Object value) {
		// computeIfAbsent creates a missing cache atomically; ConcurrentHashMap rejects null keys
		// and values with NullPointerException.
		caches.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<>()).put(key, value);
	}
}
