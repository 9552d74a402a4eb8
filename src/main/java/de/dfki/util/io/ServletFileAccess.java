/*
 * Resolves files for a web application through a servlet context. Reads go through the context's
 * resource lookup using context-relative names, while writes and absolute names resolve against
 * the context root's real path on disk. The context is required at construction and kept for every
 * lookup.
 */
package de.dfki.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * Servlet-specific implementation of the {@link FileAccess} mechanism. 
 * Uses an instance of {@link ServletContext} to get the resources.
 * 
 */
public class ServletFileAccess extends FileAccess {
	private ServletContext mServletContext;
	
	public ServletFileAccess(ServletContext c) {
		if(c == null)
			throw new NullPointerException("Servlet context cannot be null");
		mServletContext = c;
	}
	
	/**
	 *  the underlying servlet context
	 */
	public ServletContext getServletContext() {
		return mServletContext;
	}
	
	public InputStream getInputStream(String fileName) throws FileNotFoundException {
		// The context returns null for a missing resource; turning that into FileNotFoundException
		// gives callers an exception instead of a null stream.
		InputStream is = getServletContext().getResourceAsStream( fileName );
		if(is == null)
			throw new FileNotFoundException(fileName);
		return is;
	}

	public URL getResource(String relResourceName) {
		URL url = null;
		try {
			url = getServletContext().getResource(relResourceName); 
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public Reader getReader(String fileName) throws FileNotFoundException {
		InputStream is = getInputStream(fileName);
		// Without a charset argument the reader decodes with the platform default charset.
		return new InputStreamReader( is );
	}
	
	public String getAbsoluteFilename(String relFilename) {
		File f = new File(relFilename);
		if(f.isAbsolute())
			return relFilename;
		// Example: root real path "/srv/app" and "data/x.txt" give "/srv/app/data/x.txt" when the
		// separator is '/'.
		return getCurrentWorkingDirectory() + File.separator + relFilename;
	}

	public File getAbsoluteFile(String fileName) {
		return new File ( getAbsoluteFilename(fileName) );
	}
	
	public String getCurrentWorkingDirectory() {
		return getServletContext().getRealPath("");
	}

	public OutputStream getOutputStream(String fileName) throws Exception {
			String absFilename = getAbsoluteFilename( fileName );
			return new FileOutputStream( absFilename );
	}

}
