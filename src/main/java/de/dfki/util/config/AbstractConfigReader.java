/*
 * Base class for config readers that deliver all of their settings as one map.
 */
package de.dfki.util.config;

import java.util.Map;

public abstract class AbstractConfigReader implements ConfigReader {

	public abstract Map readPropertySettings() throws ConfigReader.Exception;
}
