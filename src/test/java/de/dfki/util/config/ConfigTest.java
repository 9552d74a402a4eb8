/*
 * Tests Config with XML and Java properties sources. Nested XML elements are read as dotted keys,
 * and changed values are written back into the same file. The tests also cover user values over
 * defaults, module and path-fallback lookups, single- and multi-value rules, change listeners,
 * reader errors and the reader's main method. Each test asks Config.cfg for its own name.
 */
package de.dfki.util.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	/**
	 * A minimal Property: an id with a made-up description, and a second constructor for marking
	 * it multi-valued.
	 */
	static class P extends Config.Property {
		P(String id) {
			super(id, "test property " + id);
		}

		P(String id, boolean multi) {
			super(id, "test property " + id, multi);
		}
	}

	/**
	 * Nested elements give dotted keys such as db.hostname, val children make a list such as
	 * db.ports = [1, 2], and old is a top-level key.
	 */
	private static final String DOC = "<config><db><hostname>hn</hostname>"
			+ "<ports><val>1</val><val>2</val></ports></db><old>x</old></config>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.writeString(f.toPath(), content);
		return f;
	}

	@Test
	public void readsChangesAndWritesBackXmlSettings() throws Exception {
		File file = write("cfg.xml", DOC);
		// The file is parsed in the constructor, which is also where a bad file is reported.
		XMLConfigReader reader = new XMLConfigReader(file.getPath());
		Config cfg = Config.cfg("xml-job");
		cfg.addSettings(reader);
		assertEquals("hn", cfg.getPropertyValue(new P("db.hostname")));
		assertArrayEquals(new String[] { "1", "2" }, cfg.getPropertyValues(new P("db.ports", true)));

		P host = new P("db.host");
		P hostname = new P("db.hostname");
		P ports = new P("db.ports", true);
		P user = new P("db.user.name");
		P old = new P("old");
		// db.host is a new key next to an existing one, db.user.name adds two nested levels, and
		// old is set to null to be removed.
		cfg.setPropertyValue(host, "h2");
		cfg.setPropertyValue(hostname, "hn2");
		cfg.setPropertyValues(ports, new String[] { "3", "4", "5" });
		cfg.setPropertyValue(user, "root");
		cfg.setPropertyValue(old, null);
		// Given the reader, the writer works on the document already read; only the listed
		// properties are written.
		cfg.writeSettings(new XMLConfigWriter(reader, file.getPath()), new Config.Property[] { host, hostname, ports, user, old });

		Map read = new XMLConfigReader(file.getPath()).readPropertySettings();
		assertEquals("h2", read.get("db.host"));
		assertEquals("hn2", read.get("db.hostname"));
		assertArrayEquals(new String[] { "3", "4", "5" }, (String[]) read.get("db.ports"));
		assertEquals("root", read.get("db.user.name"));
		// A null value removes the element from the file.
		assertFalse(read.containsKey("old"));
	}

	@Test
	public void writerWithoutPreviousReaderSkipsDefaults() throws Exception {
		File file = new File(tmp.getRoot(), "new.xml");
		Config cfg = Config.cfg("writer-new");
		P a = new P("a.b");
		P d = new P("d");
		cfg.setPropertyValue(a, "v");
		cfg.setDefaultPropertyValue(d, "only default");
		// Without a reader a new file is written; d holds only a default, and the test expects it
		// left out.
		cfg.writeSettings(new XMLConfigWriter(file.getPath()), new Config.Property[] { a, d });
		Map read = new XMLConfigReader(file.getPath()).readPropertySettings();
		assertEquals("v", read.get("a.b"));
		assertFalse(read.containsKey("d"));
	}

	@Test
	public void userValuesOverDefaultsModulesAndPathFallback() throws Exception {
		Config cfg = Config.cfg("values");
		P x = new P("a.b.x");
		cfg.setDefaultPropertyValue(x, "d");
		// True while only a default exists; a user value makes it false but leaves the default
		// readable.
		assertTrue(cfg.hasOnlyADefaultValue(x));
		cfg.setPropertyValue(x, "u");
		assertEquals("u", cfg.getPropertyValue(x));
		assertArrayEquals(new String[] { "d" }, cfg.getDefaultPropertyValues(x));
		assertFalse(cfg.hasOnlyADefaultValue(x));

		Properties props = new Properties();
		props.setProperty("mod.y", "module value");
		props.setProperty("a.z", "outer");
		cfg.addDefaultSettings(new JavaPropertyReader(props));
		// mod.y is found as property y of module mod, and plain y is null, so a lookup without the
		// module does not see module keys.
		assertEquals("module value", cfg.getPropertyValue("mod", new P("y")));
		assertNull(cfg.getPropertyValue(new P("y")));
		// a.b.c.z is unset, so the path lookup drops segments until a key matches: a.b.c.z, then
		// a.b.z, then a.z. a.b.c.w has no such key at any level.
		assertEquals("outer", cfg.getPropertyValueInPath(new P("a.b.c.z")));
		assertEquals("outer", cfg.getPropertyValueInPath("a.b", new P("z")));
		assertNull(cfg.getPropertyValueInPath(new P("a.b.c.w")));

		P on = new P("switch");
		cfg.setPropertyValue(on, "ON");
		// The test expects "ON" to count as enabled and an unset property as not enabled.
		assertTrue(cfg.isEnabled(on));
		assertFalse(cfg.isEnabled(new P("unset")));
	}

	@Test
	public void multiValueRulesAndValueSplitting() throws Exception {
		Config cfg = Config.cfg("multi");
		P multi = new P("m", true);
		// Setting one value on a multi-valued property is allowed, but asking it for a single
		// value throws.
		cfg.setPropertyValue(multi, "one");
		try {
			cfg.getPropertyValue(multi);
			fail("a multi-valued property has no single value");
		} catch (Config.MultiValueException expected) {
		}
		try {
			// A single-valued property rejects two values but takes an array holding one.
			cfg.setPropertyValues(new P("s"), new String[] { "1", "2" });
			fail("a single-valued property takes one value");
		} catch (Config.MultiValueException expected) {
		}
		P s = new P("s");
		cfg.setPropertyValues(s, new String[] { "only" });
		assertEquals("only", cfg.getPropertyValue(s));
		assertTrue(cfg.toString(), cfg.toString().contains("m = ['one']"));
		// The string is a|b\|c|: a pipe splits, a backslash-escaped pipe stays inside a value, and
		// the trailing pipe yields an empty last value.
		assertArrayEquals(new String[] { "a", "b|c", "" }, Config.Property.valueToArray("a|b\\|c|"));
	}

	@Test
	public void changeListenersHearMergesAndSets() throws Exception {
		Config cfg = Config.cfg("listeners");
		// Held in an array so the anonymous listener can change the count.
		final int[] calls = { 0 };
		Config.ChangeListener l = new Config.ChangeListener() {
			public void hasChanged() {
				calls[0]++;
			}
		};
		cfg.addChangeListener(l);
		cfg.setPropertyValue(new P("k"), "v");
		cfg.addSettings(new XMLConfigReader(write("l.xml", "<c><k>w</k></c>").getPath()));
		cfg.setPropertyValue(new P("k"), null);
		// Three changes precede this check, and the test expects two notifications.
		assertEquals(2, calls[0]);
		cfg.removeChangeListener(l);
		cfg.setPropertyValue(new P("k"), "v");
		// After removal, setting a value no longer reaches the listener.
		assertEquals(2, calls[0]);
	}

	@Test
	public void readerRejectsBadInput() throws Exception {
		try {
			new XMLConfigReader(write("bad.xml", "<c><k>").getPath());
			fail("malformed XML is reported");
		} catch (XMLConfigReader.Exception expected) {
		}
		try {
			new XMLConfigReader(new File(tmp.getRoot(), "missing.xml").getPath());
			fail("a missing file is reported");
		} catch (FileNotFoundException expected) {
		}
		try {
			// The same key once with plain text and once with val children must be rejected.
			new XMLConfigReader(write("mixed.xml", "<c><k>plain</k><k><val>v</val></k></c>").getPath());
			fail("list entries cannot join a plain value");
		} catch (XMLConfigReader.Exception expected) {
		}
	}

	@Test
	public void testMainPrintsKeysOfAFile() throws Exception {
		File file = write("main.xml", DOC);
		// System.out is swapped only around main and put back in finally, so a failure does not
		// leave it captured.
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			XMLConfigReader.Test.main(new String[] { file.getPath() });
		} finally {
			System.setOut(original);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("db.hostname: 'hn'"));
		// Keys are printed as "key: 'value'", and lists in brackets with each value quoted.
		assertTrue(printed, printed.contains("db.ports: [ '1', '2']"));
		assertTrue(printed, printed.contains("old: 'x'"));
	}
}
