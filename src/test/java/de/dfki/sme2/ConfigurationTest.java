/*
 * Tests that Configuration saves its selection and options to an XML file and loads them back,
 * resolving the test collection and matchmakers by name against the lists passed to load. The
 * shared lists hold the only instances load may return, so identity checks show that names are
 * mapped to these objects and not rebuilt. The other tests check that an unknown name leaves the
 * configuration invalid, and that a malformed file resets what was set before.
 */
package de.dfki.sme2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collections tc1 and tc2 and matchmakers m1 to m3 are the candidates for every load call;
	 * assertSame and list equality against them check that loaded entries are these very objects.
	 */
	private final List<TestCollection> collections = Arrays.asList(new TestCollection("tc1"), new TestCollection("tc2"));
	private final List<Matchmaker> matchmakers = Arrays.asList(new Matchmaker("m1"), new Matchmaker("m2"), new Matchmaker("m3"));

	@Test
	public void saveThenLoadGivesBackSelectionAndOptions() throws Exception {
		Configuration saved = new Configuration();
		saved.setTestCollection(collections.get(1));
		// Picking m1 and m3 and skipping m2 checks that both the order and the gap survive the
		// round trip.
		saved.setSelectedMatchmakers(new LinkedList<Matchmaker>(Arrays.asList(matchmakers.get(0), matchmakers.get(2))));
		saved.setOutputDirectory("/tmp/results");
		saved.setAutoSave(false);
		saved.setCheckOPT(false);
		saved.setCheckScalability(true);
		saved.setScalabilityFractionSize(40);
		saved.setLambda(30);
		saved.setCheckF1(true);
		saved.setUseMicroAvg(true);
		saved.setCheckRBP(true);
		saved.setRbpParam(0.5);
		saved.setCheckTCQuality(true);
		saved.setFolds(5);
		saved.setSeed(7);
		String file = new File(tmp.getRoot(), "config.xml").getPath();
		saved.save(file);

		Configuration loaded = new Configuration();
		// Only names are stored in the file, so load needs the candidate lists to turn them back
		// into objects.
		loaded.load(file, collections, matchmakers);
		assertTrue(loaded.isValid());
		assertSame(collections.get(1), loaded.getTestCollection());
		assertEquals(Arrays.asList(matchmakers.get(0), matchmakers.get(2)), loaded.getSelectedMatchmakers());
		assertEquals("/tmp/results", loaded.getOutputDirectory());
		assertFalse(loaded.isAutoSave());
		// QRT checking, macro averaging and AP checking were never set on saved; the test expects
		// QRT and macro averaging on and AP off after loading.
		assertTrue(loaded.isCheckQRT());
		assertFalse(loaded.isCheckOPT());
		assertTrue(loaded.isCheckScalability());
		assertEquals(40, loaded.getScalabilityFractionSize());
		assertEquals(30, loaded.getLambda());
		assertTrue(loaded.isCheckF1());
		assertTrue(loaded.isUseMicroAvg());
		assertTrue(loaded.isUseMacroAvg());
		assertFalse(loaded.isCheckAP());
		assertTrue(loaded.isCheckRBP());
		// A delta of 0 demands an exact match, which holds here because 0.5 is exactly
		// representable as a double.
		assertEquals(0.5, loaded.getRbpParam(), 0);
		assertTrue(loaded.isCheckTCQuality());
		assertEquals(5, loaded.getFolds());
		assertEquals(7, loaded.getSeed());
	}

	@Test
	public void invalidWithoutKnownCollectionOrMatchmaker() throws Exception {
		File file = tmp.newFile("c.xml");
		// The collection name matches no candidate while m2 does; the result is a null collection
		// and an invalid configuration.
		Files.writeString(file.toPath(), "<configuration><testcollection>unknown</testcollection>"
				+ "<selectedmatchmakers><matchmaker>m2</matchmaker></selectedmatchmakers></configuration>");
		Configuration c = new Configuration();
		c.load(file.getPath(), collections, matchmakers);
		assertNull(c.getTestCollection());
		assertFalse(c.isValid());

		// The second case is the reverse: a known collection with an unknown matchmaker leaves an
		// empty selection, so validity needs both a collection and at least one matchmaker.
		Files.writeString(file.toPath(), "<configuration><testcollection>tc1</testcollection>"
				+ "<selectedmatchmakers><matchmaker>none</matchmaker></selectedmatchmakers></configuration>");
		c.load(file.getPath(), collections, matchmakers);
		assertSame(collections.get(0), c.getTestCollection());
		assertTrue(c.getSelectedMatchmakers().isEmpty());
		assertFalse(c.isValid());
	}

	@Test
	public void malformedFileLeavesResetState() throws Exception {
		File file = tmp.newFile("bad.xml");
		// The root element is never closed, so the file is malformed XML.
		Files.writeString(file.toPath(), "<configuration><testcollection>tc1</testcollection>");
		Configuration c = new Configuration();
		// Set before loading so the test can see that a failed load clears it.
		c.setTestCollection(collections.get(0));
		c.load(file.getPath(), collections, matchmakers);
		assertNull(c.getTestCollection());
		assertTrue(c.getSelectedMatchmakers().isEmpty());
		// In the round trip these came back true; after a failed load they are false.
		assertFalse(c.isCheckQRT());
		assertFalse(c.isUseMacroAvg());
		assertFalse(c.isValid());
	}
}
