/*
 * Maps the module's three levels onto one java.util.logging logger: debug to FINE, critical to
 * INFO, and error to SEVERE together with the throwable.
 */
package com.calvodex.opmanager.server.restapi;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The REST API module's log: debug is detail, critical the steps an administrator follows (logins,
 * skipped polls), error a failure with its cause.
 */
public class RESTAPILogger {

	private static final Logger LOGGER = Logger.getLogger("com.calvodex.opmanager.restapi");

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void critical(String message) {
		LOGGER.info(message);
	}

	public static void error(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, message, cause);
	}
}
