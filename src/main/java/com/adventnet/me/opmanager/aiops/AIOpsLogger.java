/*
 * Writes AIOps messages to one java.util.logging logger. Plain messages map their numeric level
 * through the shared converter; errors attach the throwable.
 */
package com.adventnet.me.opmanager.aiops;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The AIOps module log (AI summaries, vendor settings, the chat bot). Levels run from 1 (errors)
 * to 4 (detail), as in OpManagerLogger.
 */
public class AIOpsLogger {

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.opmanager.aiops");

	public static void printLog(int level, String message) {
		LOGGER.log(OpManagerLogger.toLevel(level), message);
	}

	public static void printErr(int level, String message, Throwable throwable) {
		// Level 1 or below becomes SEVERE and any higher level becomes WARNING, so errors are
		// never logged below WARNING.
		LOGGER.log(level <= 1 ? Level.SEVERE : Level.WARNING, message, throwable);
	}
}
