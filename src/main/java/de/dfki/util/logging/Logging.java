/*
 * Bridges text output to java.util.logging and controls a Swing logging console attached to the
 * root logger. The nested OutputStream decodes written bytes, gathers them in a line buffer, and
 * emits one log record per finished line at a fixed level. getLoggingStream wraps it in an
 * auto-flushing PrintStream, so printed text becomes log records. The console methods share the
 * root logger's handler list and the jlist LoggingConsoleHandler singleton: enabling adds the
 * handler once, deactivating removes it, and show and hide queue frame changes on the Swing event
 * thread.
 */
package de.dfki.util.logging;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Logging {
   /**
    * Standard java.util.logging system property naming a class that LogManager instantiates to
    * configure logging.
    */
   public static final String LOGGING_CONFIG_CLASS_PROPERTY
      = "java.util.logging.config.class";

   public static final String DEFAULT_LOGGING_STREAM_ENCODING
      = "UTF-8";
   
   /**
    * The root logger, named by the empty string; handlers added here receive records from every
    * logger that passes records on to its parents.
    */
   public static final Logger BASE_LOGGER = Logger.getLogger("");         
   
   /**
    * Turns each finished line of written text into one record on mLogger at mLevel; unfinished
    * text waits in mLineBuffer until a line end or flush.
    */
   private static class OutputStream extends java.io.OutputStream {
      private StringBuffer mLineBuffer = new StringBuffer();
      private Logger mLogger;
      private Level mLevel;
      private String mEncoding;
      
      public OutputStream(Logger logger, Level level) 
         throws UnsupportedEncodingException 
      {
         this(logger, level, Charset.defaultCharset().name());
      }
      
      public OutputStream(Logger logger, Level level, String encoding) 
         throws UnsupportedEncodingException 
      {
         mLogger = logger;
         mLevel = level;
         mEncoding = encoding;
         // Decoding an empty array throws UnsupportedEncodingException for an unknown charset
         // name, so a bad encoding fails here instead of at the first write.
         String dummy = new String(new byte[0], 0, 0, encoding); // check
      }
      
      public String getEncoding() {
         return mEncoding;
      }

      /**
       * Logs any pending partial line, so text without a line end still becomes a record.
       */
      public void flush() throws IOException {
         printBuffer();
      }

      /**
       * A chunk ending in "\r", "\n" or "\r\n" is logged at once. For "abc\r\n", "abc" is
       * appended and logged. Any other chunk waits in the buffer until the line ends or the next
       * flush.
       */
      public void write(byte[] b, int off, int len) throws IOException {
         if (len <= 0)
            return;
         String msg = new String(b, off, len, getEncoding());
         
         // Only a trailing terminator is stripped; breaks inside the chunk stay, so "a\nb\n" gives
         // one record "a\nb".
         boolean endsLine = msg.length() >= 1 && msg.charAt(msg.length()-1) == '\n';
         if (endsLine) 
            msg = msg.substring(0, msg.length()-1);
         // A trailing '\r' ends the line even without '\n', so "abc\r" logs "abc" at once.
         if (msg.length() >= 1 && msg.charAt(msg.length()-1) == '\r') {
            msg = msg.substring(0, msg.length()-1);
            mLineBuffer.append(msg);
            printBuffer();
         } else {
            mLineBuffer.append(msg);
            if (endsLine)
               printBuffer();
         }
      }

      /**
       * Each byte is appended as one char and '\r' is dropped; '\n' is appended before logging, so
       * the record ends with the newline.
       */
      public void write(int b) throws IOException {
         if (b != '\r') {
            mLineBuffer.append((char) b); 
         }
         if (b == '\n') {
            printBuffer();
         }
      }

      private void printBuffer() throws IOException {      
         String msg = mLineBuffer.toString();
         // An empty buffer is skipped, so a flush with nothing pending or a bare "\n" produces no
         // record.
         if ("".equals(msg))
            return;
         mLogger.logp(mLevel, "" ,"streamlog", msg);
         // The buffer is replaced only after logp returns, so the text stays pending if logging
         // throws.
         mLineBuffer = new StringBuffer();
      }
      
   }
   
   
   public static void enableLoggingConsole() {
      // Keeps the console handler from being added to the root logger twice.
      if (loggingConsoleHandlerIsSet())
         return;
      
      BASE_LOGGER.addHandler(de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance());
      // Without a display, or with NoFrame set, the handler runs without a frame.
      JFrame frame = de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance().getLoggingConsoleFrame();
      if (frame != null)
         frame.setVisible(true);
   }

   
   
   /**
    * Matches by runtime class equal to that of the existing console instance; returns null when no
    * instance exists or no root handler matches.
    */
   private static Handler getConsoleHandlerFromBaseLogger() {
      de.dfki.util.logging.jlist.LoggingConsoleHandler lcHandler
         = de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance(false);
      if (lcHandler == null)
         return null;
      Handler[] handlers = BASE_LOGGER.getHandlers();
      for (int i=0; i<handlers.length; i++) {
         Handler handler = handlers[i];
         if (handler.getClass().equals(lcHandler.getClass())) {
            return handler;
         }
      }
      return null;
   }
   

   public static boolean loggingConsoleHandlerIsSet() {
      return getConsoleHandlerFromBaseLogger() != null;
   }

   
   
   /**
    * True only when an instance exists, it has a frame, that frame is visible and a matching
    * handler is still on the root logger.
    */
   public static boolean loggingConsoleIsVisible() {
      de.dfki.util.logging.jlist.LoggingConsoleHandler ch 
         = de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance(false);
      if (ch == null)
         return false;
      
      JFrame frame = ch.getLoggingConsoleFrame();
      if (frame == null)
         return false;
      
      return loggingConsoleHandlerIsSet() && frame.isVisible();
   }

   
   
   
   /**
    * Removal is skipped when no matching handler is attached, and the singleton is deactivated in
    * either case.
    */
   public static void deactivateLoggingConsole() {
      Handler handler = getConsoleHandlerFromBaseLogger();
      if (handler != null) {
         BASE_LOGGER.removeHandler(handler);         
      }
      de.dfki.util.logging.jlist.LoggingConsoleHandler.deactivate();
   }

   
   
   /**
    * The hide runs later on the Swing event thread, possibly after this method returns.
    */
   public static void hideLoggingConsole() {
      SwingUtilities.invokeLater(hideLoggingConsoleOperation());
   }

   
   public static Runnable hideLoggingConsoleOperation() {
      Runnable r = new Runnable() {
         public void run() {
            JFrame frame = de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance()
               .getLoggingConsoleFrame();
            if (frame != null)
               frame.setVisible(false);
         }
      };
      return r;
   }
   
   
   
   
   public static void showLoggingConsole() {
      SwingUtilities.invokeLater(showLoggingConsoleOperation());              
   }
   
   
   /**
    * Enables the handler if needed and clears the omit-frame flag before fetching the frame; a
    * null frame leaves nothing to show.
    */
   public static Runnable showLoggingConsoleOperation() {
      Runnable r = new Runnable() {
         public void run() {
            if (! loggingConsoleHandlerIsSet()) {
               enableLoggingConsole();
            }
            de.dfki.util.logging.jlist.LoggingConsoleHandler consoleHandler 
               = de.dfki.util.logging.jlist.LoggingConsoleHandler.getInstance();
            de.dfki.util.logging.jlist.LoggingConsoleHandler.setOmitFrame(false);
            JFrame frame = consoleHandler.getLoggingConsoleFrame();
            if (frame == null)
               return;
            
            consoleHandler.getLoggingConsoleFrame().setVisible(true);
         }
      };
      return r;
   }
   
   
   
   
   
   /**
    * There is no working implementation.
    */
   public static void installLogRecordListener(String host, int port) {
      throw new UnsupportedOperationException();
   }
   
   
   
   
   
   
   
   
   
   
   
   
   
   
   /**
    * Returns null when UTF-8 is rejected, after printing the exception to System.err.
    */
   public static PrintStream getLoggingStream(Logger log, Level level) {
      PrintStream ps = null;
      try {
         OutputStream os = new OutputStream(log, level, 
            DEFAULT_LOGGING_STREAM_ENCODING);
         ps = new PrintStream(os, true, DEFAULT_LOGGING_STREAM_ENCODING);
      } catch (UnsupportedEncodingException e) {
         // This must not happen
         System.err.println("Logging.getLoggingStream: " +  e);
      }
      return ps;
   }
   

   public static PrintStream getLoggingStream
   (Logger log, Level level, String encoding) 
      throws UnsupportedEncodingException 
   {
      // A null encoding falls back to UTF-8; any other unknown name throws from the OutputStream
      // constructor.
      if (encoding == null)
         encoding = Logging.DEFAULT_LOGGING_STREAM_ENCODING;
      OutputStream os = new OutputStream(log, level, encoding);
      PrintStream ps = new PrintStream(os, true, encoding);
      return ps;
   }
   
   
   public static OutputStream getLoggingOutputStream
   (Logger log, Level level, String encoding) 
      throws UnsupportedEncodingException 
   {
      return new OutputStream(log, level, encoding);
   }
}
