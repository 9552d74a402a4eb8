package de.dfki.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The logging console's default formatter: one line "LEVEL logger: message", followed by the
 * stack trace of a thrown exception.
 */
public class LoggingConsoleFormatter extends Formatter {

   @Override
   public String format(LogRecord record) {
      String line = record.getLevel() + " " + record.getLoggerName() + ": " + formatMessage(record);
      if (record.getThrown() == null)
         return line;
      StringWriter trace = new StringWriter();
      record.getThrown().printStackTrace(new PrintWriter(trace));
      return line + "\n" + trace.toString().trim();
   }
}
