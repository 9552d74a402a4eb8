/*
 * Exercises the Swing logging console. A LogManager configuration names TestFormatter, gathers
 * loggers under lcroot and sets a title. Records logged to several loggers must then show up as
 * tabs whose icon reflects the worst level and whose text comes from the formatter. The tab list's
 * popup inserts separators, clears tabs and dismisses them. The tab model is read on the event
 * dispatch thread. awaitTabs polls because tabs may appear after logging returns, and empty
 * invokeAndWait tasks wait until queued EDT work has run. The class teardown deactivates the
 * console and rereads the default configuration.
 */
package de.dfki.util.logging.jlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.dfki.util.config.Config;
import de.dfki.util.logging.Logging;

/**
 * Runs headless as well as under a display; the frame is checked only where one exists.
 */
public class LoggingConsoleTest {

	/** Configured as the console's formatter in the logging configuration. */
	public static class TestFormatter extends Formatter {
		/**
		 * Prefixes TEST so the text assertions show the configured formatter was used. No line
		 * break is added here, so the newline after each entry in the expected texts comes from
		 * elsewhere.
		 */
		public String format(LogRecord record) {
			return "TEST " + record.getMessage();
		}
	}

	private static final String HANDLER = "de.dfki.util.logging.LoggingConsoleHandler";

	@BeforeClass
	public static void configure() throws Exception {
		// Handler settings are keyed by the handler class name. GatherLoggers=lcroot puts loggers
		// below lcroot into one tab named lcroot.
		String cfg = HANDLER + ".formatter=" + TestFormatter.class.getName() + "\n"
				+ HANDLER + ".GatherLoggers=lcroot\n"
				+ HANDLER + ".Title=Test Console\n";
		// ISO-8859-1 matches the encoding that LogManager.readConfiguration expects for a
		// properties stream.
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(cfg.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@AfterClass
	public static void restore() throws Exception {
		Logging.deactivateLoggingConsole();
		// Rereads the JVM's default logging configuration so later test classes do not inherit
		// these handler settings.
		LogManager.getLogManager().readConfiguration();
	}

	private static LoggingTabList list() {
		return LoggingConsoleHandler.getLoggingConsolePanel().getListLoggingTabs();
	}

	/**
	 * Copies the model inside invokeAndWait, so the read does not race with Swing updates.
	 */
	private static List<LoggingConsoleHandler.TabContainer.Tab> tabs() throws Exception {
		final List<LoggingConsoleHandler.TabContainer.Tab> tabs = new ArrayList<LoggingConsoleHandler.TabContainer.Tab>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < list().getTabListModel().size(); i++) {
					tabs.add((LoggingConsoleHandler.TabContainer.Tab) list().getTabListModel().get(i));
				}
			}
		});
		return tabs;
	}

	private static List<LoggingConsoleHandler.TabContainer.Tab> awaitTabs(int count) throws Exception {
		// Polls every 100 ms for up to ten seconds, then asserts the count and shows the tab names
		// on failure.
		long end = System.currentTimeMillis() + 10000;
		List<LoggingConsoleHandler.TabContainer.Tab> tabs = tabs();
		while (tabs.size() != count && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			tabs = tabs();
		}
		assertEquals(tabs.toString(), count, tabs.size());
		return tabs;
	}

	private static String text(LoggingConsoleHandler.TabContainer.Tab tab) {
		return tab.getTextPane().getText();
	}

	/** Selects the tab, clicks the item of the tab list's popup and waits for its operation. */
	private static void click(final int index, final JMenuItem item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				list().setSelectedIndex(index);
				item.doClick();
			}
		});
		// This empty task runs only after the earlier EDT work, including anything the menu action
		// posted, has finished.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void consoleShowsOneTabPerLoggerAndMarksProblems() throws Exception {
		// Loggers below lc.two share one tab titled Two.
		LoggingConsoleHandler.gatherLoggersInto("lc.two", "Two");
		Logging.showLoggingConsole();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(Logging.loggingConsoleHandlerIsSet());
		// Setting GatherLoggers through Config adds cfgroot as another gathering root.
		Config.cfg().setPropertyValues(new LoggingConsoleHandler.Property("LoggingConsole.GatherLoggers", "roots", true),
				new String[] { "cfgroot" });

		Logger.getLogger("lc.one").info("hello");
		Logger.getLogger("lc.two.x").severe("bad");
		Logger.getLogger("lc.two.y").warning("careful");
		Logger.getLogger("lc.three").warning("warned");
		Logger.getLogger("lcroot.a").info("gathered by the logging configuration");
		Logger.getLogger("cfgroot.b").info("gathered by Config");
		// lc.two.x and lc.two.y merge into Two, and lcroot.a and cfgroot.b into their roots, which
		// gives five tabs. The expected order is that of a case-sensitive string sort, where 'Two'
		// comes before the lowercase names.
		List<LoggingConsoleHandler.TabContainer.Tab> tabs = awaitTabs(5);
		assertEquals("[Two, cfgroot, lc.one, lc.three, lcroot]", tabs.toString());
		// Tab Two holds a SEVERE and a WARNING record, and the SEVERE one decides its icon.
		assertSame(LoggingConsoleHandler.ERROR_ICON, tabs.get(0).getIcon());
		assertSame(LoggingConsoleHandler.NORMAL_ICON, tabs.get(2).getIcon());
		assertSame(LoggingConsoleHandler.WARNING_ICON, tabs.get(3).getIcon());
		assertEquals("TEST bad\nTEST careful\n", text(tabs.get(0)));
		assertEquals("TEST hello\n", text(tabs.get(2)));

		if (!GraphicsEnvironment.isHeadless()) {
			// Width and height set through Config should resize the frame to 640x480 once the EDT
			// has run.
			Config.cfg().setPropertyValue(new LoggingConsoleHandler.Property("LoggingConsole.Width", "w"), "640");
			Config.cfg().setPropertyValue(new LoggingConsoleHandler.Property("LoggingConsole.Height", "h"), "480");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			JFrame frame = LoggingConsoleHandler.getInstance().getLoggingConsoleFrame();
			assertTrue(Logging.loggingConsoleIsVisible());
			assertEquals("Test Console", frame.getTitle());
			assertEquals(new Dimension(640, 480), frame.getSize());
		}

		click(2, list().getMenuItemInsertSeparator());
		// The separator follows an empty line after the existing text.
		assertTrue(text(tabs.get(2)).contains("TEST hello\n\n ----"));
		click(0, list().getMenuItemClear());
		assertEquals("", text(tabs.get(0)));
		// Clearing a tab also resets its icon to normal.
		assertSame(LoggingConsoleHandler.NORMAL_ICON, tabs.get(0).getIcon());
		click(1, list().getMenuItemDismiss());
		// Index 1 is cfgroot, so dismissing it leaves the other four tabs.
		assertEquals("[Two, lc.one, lc.three, lcroot]", tabs().toString());
		click(0, list().getMenuItemDismissAll());
		assertEquals(0, tabs().size());
		Logger.getAnonymousLogger().info("anonymous");
		// The anonymous logger has no name, yet it still gets a tab of its own.
		assertEquals("TEST anonymous\n", text(awaitTabs(1).get(0)));

		Logging.hideLoggingConsole();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertFalse(Logging.loggingConsoleIsVisible());
		Logging.deactivateLoggingConsole();
		assertFalse(Logging.loggingConsoleHandlerIsSet());
		// After deactivation, getInstance(false) yields null.
		assertNull(LoggingConsoleHandler.getInstance(false));
	}
}
