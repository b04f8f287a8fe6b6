/*
 * Stand-in for the AI client library's configuration factory (not served by any registry): the
 * configuration of each vendor, read once from <vendor>.properties in the folder given to
 * AIClientConnector.initialize, and the settings of one call made from it.
 */
package com.zoho.platformai.ai.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationFactory {

	private static final Map<String, Configuration> CONFIGURATIONS = new ConcurrentHashMap<>();
	private static String confPath;

	public static synchronized void initialize(String path) {
		confPath = path;
		CONFIGURATIONS.clear();
	}

	/** The vendor's configuration from confDir (null: the initialized folder), with overrides (may be null) laid over it. */
	public static Configuration getInstance(String confDir, String aiVendor, Properties overrides) {
		if (confDir == null && overrides == null) {
			return CONFIGURATIONS.computeIfAbsent(aiVendor.toLowerCase(), vendor -> load(confPath, vendor, null));
		}
		return load(confDir == null ? confPath : confDir, aiVendor.toLowerCase(), overrides);
	}

	public static CallConfiguration getCallConfigurationInstance(String aiVendor, Configuration configuration) {
		return new CallConfiguration(configuration.getBaseURL());
	}

	private static Configuration load(String dir, String aiVendor, Properties overrides) {
		if (dir == null) {
			throw new IllegalStateException("The AI client connector is not initialized");
		}
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(dir + File.separator + aiVendor + ".properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException("No configuration for the AI vendor " + aiVendor, e);
		}
		if (overrides != null) {
			props.putAll(overrides);
		}
		return new Configuration(props);
	}
}
