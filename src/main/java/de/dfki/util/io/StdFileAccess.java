package de.dfki.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;

/**
 * Standard implementation of the {@link FileAccess} mechanism
 */
public class StdFileAccess extends FileAccess {
	
	/** represents the working directory */
	private String mWorkingDir;

	/**
	 * Constructs a new standard load strategy which initializes the working
	 * directory to the current working directory.
	 */
	public StdFileAccess() {
		mWorkingDir = Files.currentWorkingDir();
		// Backslashes become "/" so joined paths use one separator. The other constructor keeps
		// its argument as given.
		mWorkingDir = mWorkingDir.replace("\\","/");
	}
	
	/**
	 * Constructs a new standard load strategy with the working directory passed 
	 * as an argument.
	 * 
	 * @param workingDir the working directory for relative path names
	 */
	public StdFileAccess(String workingDir) {
		mWorkingDir = workingDir;
	}
	
	
	public InputStream getInputStream(String fileName) throws IOException {
		String absFilename = getAbsoluteFilename(fileName);
		// URL-style names are opened through URL so that entries inside jars can be read.
		if(absFilename.startsWith("jar:") || absFilename.startsWith("file:") ) { 
			return new URL(absFilename).openStream();
		} else {
			return new FileInputStream( absFilename );
		}
	}

	public URL getResource(String relResourceName) {
		URL url = null;
		try {
			// Any failure yields null.
			url = getAbsoluteFile(relResourceName).toURI().toURL();
		} catch (Exception e) {
		}
		return url;
	}
	
	public Reader getReader(String fileName) throws FileNotFoundException {
		// FileReader decodes with the platform default charset.
		return new FileReader( getAbsoluteFilename(fileName) );
	}

	
	/**
	 * Null stays null, and input is trimmed first. Absolute, "jar:" and "file:" names pass through
	 * unchanged; anything else is joined with "/". For example, working dir "/app" and
	 * "conf/a.xml" give "/app/conf/a.xml".
	 */
	public String getAbsoluteFilename(String relFilename) {
		if(relFilename == null) return null;
		relFilename = relFilename.trim();
		File f = new File(relFilename);
		if( f.isAbsolute() || relFilename.startsWith("jar:") || 
			relFilename.startsWith("file:/") || relFilename.startsWith("file:\\")) {
			return relFilename;
		} else {
			return getCurrentWorkingDirectory() + "/" + relFilename;
		}
	}

	public File getAbsoluteFile(String fileName) {
		return new File ( getAbsoluteFilename(fileName) );
	}
	
	public String getCurrentWorkingDirectory() {
		return mWorkingDir;
	}
	
	public OutputStream getOutputStream(String fileName) throws Exception {
		String absFilename = getAbsoluteFilename( fileName );
		return new FileOutputStream( absFilename );
	}
}
