/*
 * Wraps java.util.logging with loggers named under a common reports prefix plus each part's name,
 * so every part can be configured on its own.
 */
package com.adventnet.me.opmanager.server.report;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reports module's logger, one per named part (archiver, clean-up task, ...).
 */
public class ReportsLogger {

	private final Logger logger;

	public ReportsLogger(String name) {
		logger = Logger.getLogger("com.adventnet.opmanager.reports." + name);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void fine(String message) {
		logger.fine(message);
	}

	public void warning(String message) {
		logger.warning(message);
	}

	/** Logs the throwable with its stack trace. */
	public void throwing(Throwable throwable) {
		// Logs at WARNING, using the throwable's toString as the message.
		logger.log(Level.WARNING, String.valueOf(throwable), throwable);
	}
}
