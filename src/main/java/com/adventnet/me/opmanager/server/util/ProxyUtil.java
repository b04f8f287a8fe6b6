/*
 * Reads every proxy setting from the server parameters through NmsUtil at call time and holds
 * nothing in this class. getProxyProps asks isProxyEnabled first and builds nothing while the
 * proxy is off.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * The server's outbound HTTP proxy, from the server parameters PROXY_HOST, PROXY_PORT,
 * PROXY_USERNAME and PROXY_PASSWORD. The proxy is off while PROXY_HOST is unset.
 */
public class ProxyUtil {

	private static final ProxyUtil INSTANCE = new ProxyUtil();

	public static ProxyUtil getInstance() {
		return INSTANCE;
	}

	public boolean isProxyEnabled() {
		String host = NmsUtil.getParameter("PROXY_HOST");
		// A host made only of spaces counts as unset, the same as a missing one.
		return host != null && !host.trim().isEmpty();
	}

	/** host, port and, when set, username and password; null while the proxy is off. */
	public Properties getProxyProps() {
		if (!isProxyEnabled()) {
			return null;
		}
		Properties props = new Properties();
		props.setProperty("host", NmsUtil.getParameter("PROXY_HOST").trim());
		props.setProperty("port", String.valueOf(NmsUtil.getParameter("PROXY_PORT")));
		String[][] credentials = {{"username", "PROXY_USERNAME"}, {"password", "PROXY_PASSWORD"}};
		for (String[] credential : credentials) {
			// A credential key is added only when its parameter exists, so a proxy without a login
			// gives no username or password entries.
			if (NmsUtil.getParameter(credential[1]) != null) {
				props.setProperty(credential[0], NmsUtil.getParameter(credential[1]));
			}
		}
		return props;
	}
}
