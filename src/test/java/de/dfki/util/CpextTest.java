/*
 * Tests the cpext tool, which writes a one-line starter script whose classpath is built from a
 * settings file, and the SettingsReader it uses. settings() lays out a tree of jars and folders in
 * a temporary folder plus a settings XML with paths relative to its own folder, and entries() cuts
 * the script line into a set of classpath entries so their order does not matter. System.out is
 * redirected once for the whole class, emptied before each test and put back after the last one.
 */
package de.dfki.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CpextTest {

	// cpext and SettingsReader keep the System.out they saw first, so one capture serves all tests.
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	/**
	 * Kept so restoreOut can give the JVM its own stream back.
	 */
	private static PrintStream original;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void captureOut() {
		original = System.out;
		// Auto-flush makes each println reach OUT before the assertions read it.
		System.setOut(new PrintStream(OUT, true));
	}

	@AfterClass
	public static void restoreOut() {
		System.setOut(original);
	}

	@Before
	public void clearOut() {
		// The capture buffer is shared, so each test starts with what earlier tests printed
		// removed.
		OUT.reset();
	}

	private File settings() throws IOException {
		File root = tmp.getRoot();
		// plugins/a holds a jar, an upper-case .JAR in a subfolder and a non-jar XML file;
		// plugins/old is removed by the settings, and other is added on its own.
		for (String f : new String[] { "plugins/a/x.jar", "plugins/a/sub/y.JAR", "plugins/a/p.xml",
				"plugins/old/z.jar", "other/o.jar" }) {
			File file = new File(root, f);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		File s = new File(root, "settings/settings.xml");
		s.getParentFile().mkdirs();
		// The paths are relative to the settings folder, so ../plugins names root/plugins; the
		// top-level directory element outside plugin is expected to have no effect.
		Files.writeString(s.toPath(), "<settings><directory>../ignored</directory><plugin>"
				+ "<directory>../plugins</directory><adddir>../other</adddir>"
				+ "<removedir>../plugins/old</removedir></plugin></settings>");
		return s;
	}

	private Set<String> entries(File starter, String start, String end) throws IOException {
		String line = Files.readString(starter.toPath());
		// The line must carry the exact prefix and suffix before they are cut off. For "java
		// -Xmx1g -cp lib/app.jar;./plugins; de.dfki.sme2.SME2" the part left is
		// "lib/app.jar;./plugins", which splits into two entries.
		assertTrue(line, line.startsWith(start) && line.endsWith(end));
		return new HashSet<String>(Arrays.asList(
				line.substring(start.length(), line.length() - end.length()).split(";")));
	}

	@Test
	public void writesStarterWithAcceptedDirectoriesAndJars() throws IOException {
		File out = new File(tmp.getRoot(), "run.bat");
		cpext.main(new String[] { "--settings", settings().getPath(), "--output", out.getPath(),
				"--classpath", "lib/app.jar", "--javaparams", "-Xmx1g" });
		// Expected entries are the --classpath value, every accepted folder and every jar relative
		// to the output folder with a ./ prefix, and y.JAR despite its upper-case extension.
		// plugins/old with z.jar, the XML file and the ignored folder are absent.
		assertEquals(new HashSet<String>(Arrays.asList("lib/app.jar", "./plugins", "./plugins/a",
				"./plugins/a/sub", "./other", "./plugins/a/x.jar", "./plugins/a/sub/y.JAR",
				"./other/o.jar")),
				entries(out, "java -Xmx1g -cp ", "; de.dfki.sme2.SME2"));
		String printed = OUT.toString();
		assertTrue(printed, printed.contains("Found these plugins:"));
		// The XML file inside the plugin tree is reported as a found plugin, printed in the form
		// standard_filename gives its absolute path.
		assertTrue(printed, printed.contains(cpext.standard_filename(new File(tmp.getRoot(), "plugins/a/p.xml"))));
	}

	@Test
	public void onlyJarWithFullNamesLeavesDirectoriesOut() throws IOException {
		File out = new File(tmp.getRoot(), "run.sh");
		cpext.main(new String[] { "--settings", settings().getPath(), "--output", out.getPath(),
				"--onlyjar", "--fullname" });
		// --fullname gives absolute paths, normalised like the expected root, and --onlyjar leaves
		// folders out; with no --javaparams the prefix has two spaces.
		String root = cpext.standard_filename(tmp.getRoot().getPath());
		assertEquals(new HashSet<String>(Arrays.asList(root + "/plugins/a/x.jar",
				root + "/plugins/a/sub/y.JAR", root + "/other/o.jar")),
				entries(out, "java  -cp ", "; de.dfki.sme2.SME2"));
	}

	@Test
	public void directoriesOutsideTheOutputFolderKeepTheirFullPath() throws IOException {
		File root = tmp.getRoot();
		new File(root, "plug&ins/a").mkdirs();
		new File(root, "plug&ins/a/x.jar").createNewFile();
		File s = new File(root, "settings.xml");
		// The ampersand in the folder name is written as an XML entity in the settings file.
		Files.writeString(s.toPath(), "<settings><plugin><directory>plug&amp;ins</directory></plugin></settings>");
		// The output folder plug begins with the same letters as plug&ins without containing it,
		// so the entries must keep their full paths.
		File out = new File(root, "plug/run.bat");
		out.getParentFile().mkdirs();
		cpext.main(new String[] { "--settings", s.getPath(), "--output", out.getPath() });
		String full = cpext.standard_filename(new File(root, "plug&ins").getPath());
		assertEquals(new HashSet<String>(Arrays.asList(full, full + "/a", full + "/a/x.jar")),
				entries(out, "java  -cp ", "; de.dfki.sme2.SME2"));
	}

	@Test
	public void emptyOutputPrintsHelp() {
		// --output without a value makes cpext print its help text.
		cpext.main(new String[] { "--output" });
		String printed = OUT.toString();
		assertTrue(printed, printed.contains("Options:") && printed.contains("--onlyjar"));
		// Relative to the working directory, this checks that no starter script was written under
		// a default name.
		assertFalse(new File("sme2.bat").exists());
	}

	@Test
	public void settingsReaderStopsAtMalformedXml() throws IOException {
		File s = tmp.newFile("bad.xml");
		// The adddir element is never closed. The reader is expected to keep d1 and d2, read
		// before the error, and to print its error message.
		Files.writeString(s.toPath(), "<settings><plugin><directory>d1</directory><adddir>d2</plugin>");
		Vector<String> acc = new Vector<String>();
		Vector<String> rej = new Vector<String>();
		SettingsReader.instance().load(s.getPath(), acc, rej);
		assertEquals(Arrays.asList("d1", "d2"), acc);
		assertTrue(OUT.toString().contains("Error occured during settings file parsing"));
	}
}
