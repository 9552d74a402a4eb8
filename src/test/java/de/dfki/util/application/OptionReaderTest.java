/*
 * Tests OptionReader and Option: flags, single-value and multi-value options, defaults of
 * necessary options, leftover positional arguments, the exact error messages, and the help
 * overview. The four options share one reader that is reused across readArgs calls, which shows
 * that each call starts again from nothing. Their codes 1 to 4 are distinct, since a reused code
 * is rejected.
 */
package de.dfki.util.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import de.dfki.util.application.Option.Parameter;
import de.dfki.util.application.Option.Presence;

public class OptionReaderTest {

	/**
	 * Named without a dash, yet messages and the overview show "-v"; file, named "-f", appears as
	 * "-f" and not with a second dash.
	 */
	private final Option verbose = new Option("v", 1, Parameter.NONE, Presence.NOT_NECESSARY);
	private final Option file = new Option("-f", 2, Parameter.SINGLE_VALUE, Presence.NECESSARY, null, "input file");
	private final Option multi = new Option("m", 3, Parameter.ONE_OR_MORE_VALUES, Presence.NOT_NECESSARY);
	/**
	 * Necessary but with a default, so leaving it out of the arguments is no error and its value
	 * is "5".
	 */
	private final Option level = new Option("l", 4, Parameter.SINGLE_VALUE, Presence.NECESSARY, "5", "level");

	private OptionReader reader() throws OptionReaderException {
		return new OptionReader(verbose, file, multi, level);
	}

	/**
	 * Passes only if readArgs throws an OptionReaderException whose message is exactly the given
	 * one.
	 */
	private void expectError(OptionReader r, String message, String... args) throws Exception {
		try {
			r.readArgs(args);
			fail("expected: " + message);
		} catch (OptionReaderException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * The timeout makes a parse that never ends fail instead of hanging the run.
	 */
	@Test(timeout = 10000)
	public void readsOptionsValuesDefaultsAndPendingArguments() throws Exception {
		OptionReader r = reader();
		// Values after -m are taken until the next option, and the second -m adds to them, giving
		// a, b, c. -v takes no value, so p1 and p2 are left as pending arguments.
		r.readArgs("-m", "a", "b", "-f", "in.txt", "-m", "c", "-v", "p1", "p2");
		assertTrue(r.hasOption(verbose));
		assertEquals("in.txt", r.getOptionValue(file));
		assertEquals(Arrays.asList("a", "b", "c"), r.getOptionValues(multi));
		assertTrue(r.hasOption(level));
		assertEquals("5", r.getOptionValue(level));
		assertArrayEquals(new String[] { "p1", "p2" }, r.pendingArgs());

		// A multi-value option with default "none": explicit values replace the default, and
		// giving -w with no values yields the default.
		Option words = new Option("w", 5, Parameter.ONE_OR_MORE_VALUES, Presence.NOT_NECESSARY, "none");
		OptionReader withDefault = new OptionReader(words, verbose);
		withDefault.readArgs("-w", "a", "-v");
		assertEquals(Arrays.asList("a"), withDefault.getOptionValues(words));
		withDefault.readArgs("-w");
		assertEquals(Arrays.asList("none"), withDefault.getOptionValues(words));

		// Reading again clears -v and -m from the previous call; -l without a value falls back to
		// "5".
		r.readArgs("-f", "other", "-l");
		assertFalse(r.hasOption(verbose));
		assertEquals("5", r.getOptionValue(level));
		assertTrue(r.getOptionValues(multi).isEmpty());
		assertEquals(0, r.pendingArgs().length);
	}

	@Test
	public void rejectsMissingUnknownAndRepeatedOptions() throws Exception {
		OptionReader r = reader();
		// -f is necessary and has no default, so its absence is an error.
		expectError(r, "Option '-f' is missing", "-v");
		expectError(r, "Unkown option: '-x'", "-x");
		// -v may appear only once.
		expectError(r, "Not a multiple option: '-v'", "-f", "a", "-v", "-v");
		// The token after -f is an option, so -f has no value.
		expectError(r, "Missing argument for: '-f'", "-f", "-v");
		try {
			// Code 1 already belongs to verbose, so adding this option fails.
			r.addOption(new Option("other", 1, Parameter.NONE, Presence.NOT_NECESSARY));
			fail("option codes are unique");
		} catch (OptionReaderException e) {
			assertEquals("Option code for option '-other' already asociated with option '-v'", e.getMessage());
		}
	}

	@Test
	public void optionValuesAndOverview() throws Exception {
		Option o = new Option("o", 9, Parameter.ONE_OR_MORE_VALUES, Presence.NOT_NECESSARY, "d");
		assertEquals(Arrays.asList("d"), o.getValues());
		o.addValue("x");
		o.addValue("y");
		// addValue fills the value list but not the single value, which stays null until setValue,
		// as toString "-o:null" also shows.
		assertNull(o.getValue());
		assertEquals("-o:null", o.toString());
		o.setValue("z");
		assertEquals("z", o.getValue());

		// Each overview line gives the name, "<val>" markers by parameter kind, then the
		// description or "Option: -x" when there is none; a default goes on an indented line
		// below.
		String overview = reader().getOverview();
		assertTrue(overview, overview.contains("-f <val>  : input file\n"));
		assertTrue(overview, overview.contains("-l <val>  : level\n        default: '5'\n"));
		assertTrue(overview, overview.contains("-m <val> {<val> ... <val>}  : Option: -m\n"));
		assertTrue(overview, overview.contains("-v  : Option: -v\n"));
	}
}
