/*
 * Subclass whose deactivate forwards to the static deactivate of the jlist handler.
 */
package de.dfki.util.logging;

public class LoggingConsoleHandler extends 
de.dfki.util.logging.jlist.LoggingConsoleHandler 
{
   public static void deactivate() {
      de.dfki.util.logging.jlist.LoggingConsoleHandler.deactivate();
   }
}
