package de.dfki.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**SAX-based reader for settings file.
 *
 */
public class SettingsReader extends DefaultHandler
{
  /**
   * One shared reader per JVM; load() reuses its fields, so calls must not overlap.
   */
  private static SettingsReader _instance = null;
  private static final String XML_PLUGIN =    "plugin";
  private static final String XML_DIRECTORY = "directory";
  private static final String XML_DIRECTORY_ADD = "adddir";
  private static final String XML_DIRECTORY_REMOVED = "removedir";

  private SettingsReader() { }
  /**Get single instance of settings reader.
   * @return instance of settings reader
   */
  public static SettingsReader instance()
  {
    if(null == _instance)
      _instance = new SettingsReader();

    return _instance;
  }

  /**
   * Parser position: NONE outside a plugin element, PLUGIN inside one, and one of the DIR states
   * inside a directory, adddir or removedir element that sits directly under plugin.
   */
  private static enum AutoState { NONE, PLUGIN,
                                  PLUGIN_DIR, PLUGIN_DIR_ADD,
                                  PLUGIN_DIR_REMOVED }
  private static final PrintStream OUT = System.out;
  private AutoState _state = AutoState.NONE;
  private List<String> _dirs = null;
  private List<String> _dirs_removed = null;
  // true while the text of the current directory element goes on in a further chunk
  private boolean _text_continued = false;
  /**Load settings from file.
   * @param file file name
   * @param accepted forcefully accepted directories found in settings.xml
   * @param rejected forcefully rejected directories found in settings.xml
   */
  public void load(String file,
                   List<String> accepted,
                   List<String> rejected)
  {
    // Both lists are filled in place and never cleared, so entries are appended to whatever the
    // caller already put in them.
    if(null == accepted || null == rejected)
      throw new IllegalArgumentException("Null supplied as argument.");
    else
      _dirs = accepted;
      _dirs_removed = rejected;
      // Reset so a parse that stopped partway through cannot leave the state inside a plugin
      // element, or inside a directory's text, for the next load.
      _state = AutoState.NONE;
      _text_continued = false;
      try
      {
        SAXParser parser  = new SAXParser();
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        // Errors from error() and fatalError() end up in the catch below, which only prints them;
        // entries read before the error stay in the lists.
        parser.parse(file);
      }
      catch(IOException e) { OUT.println("Error occured during settings file parsing: " + e.toString()); }
      catch(SAXException e) { OUT.println("Error occured during settings file parsing: " + e.toString()); }
      return;
  }

  public void startElement(              String uri,
                                         String local,
                                         String raw,
                                         Attributes att)
  {
    // A plugin element is recognised only from NONE, and the directory tags only directly inside
    // it; the same tags anywhere else add nothing.
    if(AutoState.NONE == _state && XML_PLUGIN.equals(raw))
    {
      // entry of class plugin list
      _state = AutoState.PLUGIN;
    }
    else
    if(AutoState.PLUGIN == _state)
    {
      // in class plugin list
      if(XML_DIRECTORY.equals(raw))
        _state = AutoState.PLUGIN_DIR;
      else
      if(XML_DIRECTORY_ADD.equals(raw))
        _state = AutoState.PLUGIN_DIR_ADD;
      else
      if(XML_DIRECTORY_REMOVED.equals(raw))
        _state = AutoState.PLUGIN_DIR_REMOVED;
    }
  }

  public void characters( char[] ch,
                          int start,
                          int length )
  {
    // Text outside the three directory states, including whitespace between tags, is ignored.
    switch(_state)
    {
      case PLUGIN_DIR:
        // found plugin directory
        _add(_dirs, new String(ch, start, length));
        break;
      case PLUGIN_DIR_ADD:
        // found plugin directory
        _add(_dirs, new String(ch, start, length));
        break;
      case PLUGIN_DIR_REMOVED:
        // found plugin directory which needs to be removed
        _add(_dirs_removed, new String(ch, start, length));
        break;
      default:
    }
  }

  /**The parser may deliver one element's text in several chunks, e.g. around an entity
   * reference; they make up one entry.
   */
  private void _add(List<String> dirs, String text)
  {
    if(_text_continued)
      dirs.set(dirs.size() - 1, dirs.get(dirs.size() - 1) + text);
    else
      dirs.add(text);
    _text_continued = true;
  }

  public void endElement( String uri,
                          String local,
                          String raw )
  {
    // Closing plugin always returns to NONE, whatever the current state.
    _text_continued = false;
    if(XML_PLUGIN.equals(raw))
      _state = AutoState.NONE;
    else
    if( AutoState.PLUGIN_DIR == _state ||
        AutoState.PLUGIN_DIR_ADD == _state ||
        AutoState.PLUGIN_DIR_REMOVED == _state )
      _state = AutoState.PLUGIN;
  }

  /** XML parser callbacks */
  public void warning(SAXParseException e)
                      throws SAXException
  {
    OUT.println("Warning:" + e.toString());
  }
  /** XML parser callbacks */
  public void error(SAXParseException e)
                    throws SAXException
  {
    // Rethrowing stops the parse at the first recoverable error instead of carrying on.
    throw e;
  }
  /** XML parser callbacks */
  public void fatalError(SAXParseException e)
                         throws SAXException
  {
    throw e;
  }
}
