/*
 * Stand-in for the network-utilities framework's address helpers (not served by any registry).
 */
package com.adventnet.netutils.fw.util;

public class NetUtilities {

	/** An IPv4 address in dotted form as a number (a.b.c.d = a*2^24 + b*2^16 + c*2^8 + d), or null for any other text. */
	public static Long getAddrLong(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return null;
		}
		long value = 0;
		for (String part : ip.split("\\.")) {
			int octet = Integer.parseInt(part);
			if (octet > 255) {
				return null;
			}
			value = value * 256 + octet;
		}
		return value;
	}
}
