package de.dfki.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * Access to files and resources, resolved against a working directory. Modules ask for theirs
 * with {@link #forId(String)}; a web application registers a {@link ServletFileAccess} there.
 */
public abstract class FileAccess {

	private static final Map<String, FileAccess> mRegistered = new TreeMap<String, FileAccess>();

	/**
	 * The file access registered for the id, or a {@link StdFileAccess} on the current working
	 * directory when none is.
	 */
	public static synchronized FileAccess forId(String id) {
		FileAccess access = mRegistered.get(id);
		if (access == null) {
			access = new StdFileAccess();
		}
		return access;
	}

	/**
	 * Registers the file access for the id; null removes the registration.
	 */
	public static synchronized void register(String id, FileAccess access) {
		if (access == null) {
			mRegistered.remove(id);
		} else {
			mRegistered.put(id, access);
		}
	}

	public abstract InputStream getInputStream(String fileName) throws IOException;

	public abstract URL getResource(String relResourceName);

	public abstract Reader getReader(String fileName) throws IOException;

	public abstract String getAbsoluteFilename(String relFilename);

	public abstract File getAbsoluteFile(String fileName);

	public abstract String getCurrentWorkingDirectory();

	public abstract OutputStream getOutputStream(String fileName) throws Exception;
}
