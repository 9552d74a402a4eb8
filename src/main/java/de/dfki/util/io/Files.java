package de.dfki.util.io;

/**
 * File system helpers.
 */
public class Files {

	private Files() {
	}

	/**
	 * The directory the JVM was started in.
	 */
	public static String currentWorkingDir() {
		return System.getProperty("user.dir");
	}
}
