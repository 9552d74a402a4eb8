package de.dfki.util.config;

import java.util.Map;

/**
 * A source of settings for Config: a map from dotted property ids to String or String[] values.
 */
public interface ConfigReader {

	public static class Exception extends java.lang.Exception {

		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}

		public Exception(Throwable cause) {
			super(cause);
		}
	}

	public Map readPropertySettings() throws ConfigReader.Exception;
}
