/*
 * Checks that the streams from Logging turn written text into java.util.logging records. A line
 * break ends a record, text before it is held until then, and the given level and logger carry
 * over to each record. Before each test, the logger is cut off from parent handlers and gets a
 * single handler that collects records; messages() renders them as LEVEL:message| entries.
 */
package de.dfki.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

public class LoggingStreamTest {

	/**
	 * JUnit creates a new instance for each test, so this list starts empty every time.
	 */
	private final List<LogRecord> records = new ArrayList<LogRecord>();
	private Logger logger;

	@Before
	public void collect() {
		logger = Logger.getLogger("stream.test");
		// Keeps records away from the root logger's handlers. Removing the old handlers drops a
		// collector left by an earlier test, because the same named logger is returned again.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		for (Handler h : logger.getHandlers()) {
			logger.removeHandler(h);
		}
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private String messages() {
		StringBuilder sb = new StringBuilder();
		for (LogRecord r : records) {
			sb.append(r.getLevel()).append(':').append(r.getMessage()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void eachPrintedLineBecomesOneRecord() {
		PrintStream ps = Logging.getLoggingStream(logger, Level.FINE);
		ps.println("first");
		ps.println("zweite \u00fc");
		assertEquals("FINE:first|FINE:zweite \u00fc|", messages());
		assertEquals("stream.test", records.get(0).getLoggerName());
	}

	@Test
	public void partialLinesWaitForFlushAndCarriageReturnsEndLines() throws Exception {
		OutputStream os = Logging.getLoggingOutputStream(logger, Level.WARNING, "UTF-8");
		os.write("a".getBytes(StandardCharsets.UTF_8));
		// No line break has been written yet, so no record exists.
		assertEquals("", messages());
		os.write("b\n".getBytes(StandardCharsets.UTF_8));
		os.flush();
		// The second flush adds neither an empty record nor a repeat of ab.
		os.flush();
		assertEquals("WARNING:ab|", messages());
		os.write("c\r\n".getBytes(StandardCharsets.UTF_8));
		// \r\n ends the line without the \r reaching the message, and the \n does not add an empty
		// record.
		assertEquals("WARNING:ab|WARNING:c|", messages());
		// A null encoding is accepted, and ä still arrives intact.
		Logging.getLoggingStream(logger, Level.INFO, null).println("\u00e4");
		// Only the last INFO entry is compared, since earlier records remain in the list.
		assertEquals("INFO:\u00e4|", messages().substring(messages().lastIndexOf("INFO")));
		try {
			Logging.getLoggingStream(logger, Level.INFO, "no-such-encoding");
			fail("an unknown encoding is rejected");
		} catch (UnsupportedEncodingException expected) {
		}
	}
}
