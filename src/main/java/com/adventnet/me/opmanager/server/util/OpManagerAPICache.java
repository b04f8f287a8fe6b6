/*
 * Holds the Properties passed in, and getProperties returns that same object, so changes made
 * through it are seen by every holder.
 */
package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

/**
 * What the server keeps at hand about an API user: USERID and USERNAME.
 */
public class OpManagerAPICache {

	private final Properties properties;

	public OpManagerAPICache(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}
}
