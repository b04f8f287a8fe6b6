/*
 * Stand-in for the network-utilities framework's text helpers (not served by any registry).
 */
package com.adventnet.netutils.fw.util;

import java.util.Locale;

public class CommonUtil {

	/** The text with every HTML tag removed; null stays null. */
	public static String removeHtmlCode(String text) {
		return text == null ? null : text.replaceAll("<[^>]*>", "");
	}

	/**
	 * A MAC address written as six upper-case hex pairs joined by colons ("00:1A:2B:3C:4D:5E"),
	 * whatever separators (colon, hyphen, dot, space) it came with. Text that is not twelve hex
	 * digits is returned as given.
	 */
	public static String formatMAC(String mac) {
		String digits = mac.replaceAll("[:\\-.\\s]", "").toUpperCase(Locale.ROOT);
		if (!digits.matches("[0-9A-F]{12}")) {
			return mac;
		}
		return digits.replaceAll("(..)(?!$)", "$1:");
	}
}
