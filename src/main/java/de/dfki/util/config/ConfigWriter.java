/*
 * Contract for saving the chosen properties of a Config somewhere.
 */
package de.dfki.util.config;

public interface ConfigWriter {

	public void saveSettings(Config config, Config.Property[] writtenConfig)
			throws Exception ;
}
