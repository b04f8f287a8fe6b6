/*
 * Gathers named java.util.logging loggers in static fields and maps the numeric levels 1 to 4 onto
 * logging levels through toLevel, which printLog and LevelLogger share.
 */
package com.adventnet.me.opmanager.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's module loggers. In printLog and printErr the level runs from 1 (most important) to
 * 4 (detail).
 */
public class OpManagerLogger {

	private static final Logger SERVER = Logger.getLogger("com.adventnet.opmanager");

	public static final Logger ALARMPROFILE_OUT = Logger.getLogger("com.adventnet.opmanager.alarmprofile");
	public static final Logger ALARMPROFILE_ERR = Logger.getLogger("com.adventnet.opmanager.alarmprofile.err");

	public static final LevelLogger LBOUT = new LevelLogger("com.adventnet.opmanager.loadbalancer");
	/**
	 * Each .err logger is a child of its output logger by dotted name, so its records also reach
	 * the parent's handlers unless parent handlers are turned off for it.
	 */
	public static final LevelLogger LBERR = new LevelLogger("com.adventnet.opmanager.loadbalancer.err");

	/** A module logger whose calls give the level last, from 1 (most important) to 4 (detail). */
	public static class LevelLogger {

		private final Logger logger;

		LevelLogger(String name) {
			this.logger = Logger.getLogger(name);
		}

		public void log(String message, int level) {
			logger.log(toLevel(level), message);
		}
	}

	public static void printLog(int level, String message) {
		SERVER.log(toLevel(level), message);
	}

	public static void printErr(int level, String message, Throwable throwable) {
		// Errors use a scale of their own: level 1 or less is SEVERE, and anything above it is
		// WARNING.
		SERVER.log(level <= 1 ? Level.SEVERE : Level.WARNING, message, throwable);
	}

	public static Level toLevel(int level) {
		// For example, 3 gives FINE; 0 or less counts as 1, and 5 or more counts as 4.
		return level <= 1 ? Level.INFO : level == 2 ? Level.CONFIG : level == 3 ? Level.FINE : Level.FINER;
	}
}
