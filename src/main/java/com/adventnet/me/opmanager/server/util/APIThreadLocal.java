/*
 * Holds the current API caller for each thread.
 */
package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

/**
 * The caller of the API request running on this thread: USERID, USERNAME and clientAddress. The
 * API dispatcher binds it before a handler runs and removes it after.
 */
public class APIThreadLocal {

	private static final ThreadLocal<Properties> CALLER = new ThreadLocal<>();

	/**
	 * Returns null when nothing is bound; the result is typed as Object, so callers cast it.
	 */
	public static Object get() {
		return CALLER.get();
	}

	public static void set(Properties caller) {
		CALLER.set(caller);
	}

	/**
	 * Without this call, a pooled thread keeps the previous caller.
	 */
	public static void remove() {
		CALLER.remove();
	}
}
