/*
 * Stand-in for the framework's discovery API (not served by any registry): only its discovery
 * log, written through java.util.logging. Level 1 is the most important, 4 the most detailed.
 */
package com.adventnet.nms.netwatch;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryAPI {

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nms.netwatch.discovery");

	public static void println(int level, String message) {
		LOGGER.log(level <= 1 ? Level.INFO : level == 2 ? Level.CONFIG : level == 3 ? Level.FINE : Level.FINER, message);
	}

	public static void println(String message) {
		println(4, message);
	}
}
