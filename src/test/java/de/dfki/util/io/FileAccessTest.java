/*
 * Tests the file-access layer through three cases: a StdFileAccess rooted in a temporary folder, a
 * ServletFileAccess built on a reflective ServletContext, and an XMLConfigReader that reads
 * through whatever access is registered under its module name. Registration is a static, shared
 * setting, so the teardown registers null again after each test.
 */
package de.dfki.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.dfki.util.config.XMLConfigReader;

public class FileAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void unregister() {
		// Without this reset, a registration made in one test would still be visible to the next
		// test.
		FileAccess.register(XMLConfigReader.MODULE_NAME, null);
	}

	/**
	 * Closes the stream it receives and decodes the bytes as UTF-8, so callers pass freshly opened
	 * streams.
	 */
	private static String read(InputStream is) throws Exception {
		try (InputStream in = is) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void stdFileAccessResolvesAgainstItsWorkingDirectory() throws Exception {
		File dir = tmp.newFolder("work");
		Files.writeString(new File(dir, "a.txt").toPath(), "content");
		StdFileAccess access = new StdFileAccess(dir.getPath());
		// The name is trimmed, and a relative name is joined to the directory with '/', so ' a.txt
		// ' becomes dir + "/a.txt". An absolute path comes back unchanged.
		assertEquals(dir.getPath() + "/a.txt", access.getAbsoluteFilename(" a.txt "));
		assertEquals("/abs/b.txt", access.getAbsoluteFilename("/abs/b.txt"));
		assertEquals("content", read(access.getInputStream("a.txt")));
		// A file: URI is accepted as well as a plain name.
		assertEquals("content", read(access.getInputStream(new File(dir, "a.txt").toURI().toString())));
		try (Reader r = access.getReader("a.txt")) {
			assertEquals("content", new BufferedReader(r).readLine());
		}
		assertEquals(new File(dir, "a.txt").toURI().toURL(), access.getResource("a.txt"));
		// The no-argument constructor uses the JVM's user.dir property as its working directory.
		assertEquals(System.getProperty("user.dir"), new StdFileAccess().getCurrentWorkingDirectory());
	}

	@Test
	public void configReaderReadsThroughTheRegisteredFileAccess() throws Exception {
		File dir = tmp.newFolder("conf");
		Files.writeString(new File(dir, "c.xml").toPath(), "<c><k>std</k></c>");
		FileAccess.register(XMLConfigReader.MODULE_NAME, new StdFileAccess(dir.getPath()));
		// The relative name c.xml reaches the file only because the registered access resolves it
		// against dir.
		assertEquals("std", new XMLConfigReader("c.xml").readPropertySettings().get("k"));
	}

	@Test
	public void servletFileAccessReadsThroughTheServletContext() throws Exception {
		final File root = tmp.newFolder("webapp");
		// Builds a ServletContext by reflection that answers only two calls: getResourceAsStream
		// for /WEB-INF/c.xml, and getRealPath. Every other call, including lookups of other
		// resources, returns null.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getResourceAsStream") && args[0].equals("/WEB-INF/c.xml")) {
							return new ByteArrayInputStream("<c><k>servlet</k></c>".getBytes(StandardCharsets.UTF_8));
						}
						if (m.getName().equals("getRealPath")) {
							return root.getPath() + args[0];
						}
						return null;
					}
				});
		ServletFileAccess access = new ServletFileAccess(context);
		assertEquals(root.getPath() + File.separator + "out.txt", access.getAbsoluteFilename("out.txt"));
		// Opening and closing an output stream is enough to create the file under root.
		access.getOutputStream("out.txt").close();
		assertTrue(new File(root, "out.txt").exists());

		FileAccess.register(XMLConfigReader.MODULE_NAME, access);
		assertEquals(access, FileAccess.forId(XMLConfigReader.MODULE_NAME));
		assertEquals("servlet", new XMLConfigReader("/WEB-INF/c.xml").readPropertySettings().get("k"));
		try {
			// getResourceAsStream returns null for this path, and the access reports that as a
			// FileNotFoundException.
			access.getReader("/WEB-INF/missing.xml");
			fail("a missing resource is reported");
		} catch (FileNotFoundException expected) {
		}
	}
}
