package com.ibm.mm.framework;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configuration values read from a properties file on the class path.
 */
public class ConfigService {

	private final Properties properties = new Properties();

	public ConfigService(String resource) {
		try (InputStream in = ConfigService.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the value of the key, or null when it is not set.
	 */
	public String getString(String key) {
		return properties.getProperty(key);
	}

	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
