package de.dfki.util.config;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads the settings from java.util.Properties; each key keeps its String value.
 */
public class JavaPropertyReader extends AbstractConfigReader {

	private Properties mProperties;

	public JavaPropertyReader(Properties properties) {
		mProperties = properties;
	}

	public Map readPropertySettings() {
		Map settings = new TreeMap();
		for (String key : mProperties.stringPropertyNames()) {
			settings.put(key, mProperties.getProperty(key));
		}
		return settings;
	}
}
