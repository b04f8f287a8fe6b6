/*
 * Stand-in for the framework's server utilities (not served by any registry): the server
 * parameters of conf/serverparameters.conf (a system property of the same name wins), the message
 * bundle conf/ApplicationResources.properties, the server role and edition flags read from the
 * parameters SERVER_ROLE (standalone, central or probe), EDITION and PRODUCT, and the APIs the
 * start registers.
 */
package com.adventnet.nms.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class NmsUtil {

	public static final int STANDALONE = 0;
	public static final int CENTRAL = 1;
	public static final int PROBE = 2;

	private static final Properties SERVER_PARAMS = load("serverparameters.conf");
	private static final Properties MESSAGES = load("ApplicationResources.properties");
	private static final Map<String, Object> APIS = new ConcurrentHashMap<>();

	public static final RelationalAPI relapi = new RelationalAPI();

	public static String localHostName = hostName();

	public static boolean isCentral = "central".equalsIgnoreCase(getParameter("SERVER_ROLE"));
	public static boolean isProbe = "probe".equalsIgnoreCase(getParameter("SERVER_ROLE"));
	public static boolean isOPMCentral_OR_OPMPlusCentral = isCentral;

	public static boolean isFreeEdition = "Free".equalsIgnoreCase(getParameter("EDITION"));
	public static boolean isOPMLiteEdition = "Lite".equalsIgnoreCase(getParameter("EDITION"));
	public static boolean isOPMStandardEdition = "Standard".equalsIgnoreCase(getParameter("EDITION"));

	public static boolean isNetFlow = "NFA".equalsIgnoreCase(getParameter("PRODUCT"));
	public static boolean isFWA = "FWA".equalsIgnoreCase(getParameter("PRODUCT"));

	private static Properties load(String fileName) {
		Properties props = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(FileConstants.CONF_DIR + fileName), StandardCharsets.UTF_8)) {
			props.load(in);
		} catch (IOException e) {
			System.err.println("Cannot read " + fileName + ": " + e);
		}
		return props;
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	/** A server parameter, or null when it is not set. */
	public static String getParameter(String name) {
		return System.getProperty(name, SERVER_PARAMS.getProperty(name));
	}

	/** The text of a message key, or the key itself when the bundle has none. */
	public static String GetString(String key) {
		return key == null ? null : MESSAGES.getProperty(key, key);
	}

	public static int getServerRole() {
		return isCentral ? CENTRAL : isProbe ? PROBE : STANDALONE;
	}

	public static Object getAPI(String name) {
		return APIS.get(name);
	}

	/** Registers an API under the name that getAPI looks for; the start calls it. */
	public static void setAPI(String name, Object api) {
		APIS.put(name, api);
	}
}
