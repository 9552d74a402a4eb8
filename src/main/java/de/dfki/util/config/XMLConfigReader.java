/*
 * Turns XML documents into a flat map from dotted key paths to values, which Config merges through
 * readPropertySettings. Each constructor starts from an empty map and reads one or more sources
 * through readFromInputStream. The DOM walk in processNodes then hands each non-blank text to
 * putToMap, together with the chain of enclosing tag names. The root tag is left out of keys, and
 * elements named val collect their texts into a String array under the parent key. Reading several
 * sources into one reader merges them: later sources overwrite plain keys, while val lists keep
 * growing.
 */
package de.dfki.util.config;

import de.dfki.util.io.FileAccess;
import de.dfki.util.xml.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLConfigReader extends AbstractConfigReader {
	
    public static final String MODULE_NAME = "XmlConfigReader";

	public static final String LIST_ENRTY_TAG_NAME = "val";
	
	/**
	 * Shared by every source this instance reads. Keys are dotted paths, and values are String or
	 * String[].
	 */
	private Map mConfigMap;
	/**
	 * Set before parsing, so it holds the last document read even if parsing that document failed.
	 */
	private Document mConfigDocument = null;

    public static class Exception extends ConfigReader.Exception {

        public Exception(String message) {
            super(message);
        }

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }

        public Exception(Throwable cause) {
            super(cause);
        }
    }

	protected XMLConfigReader() throws Exception {
		mConfigMap = new TreeMap();
	}
	
	public XMLConfigReader(String path) throws IOException, Exception {
		this();
		readFromFile(path);
	}
	
	
	/**
	 * Files are read in order into the same map, so a later file overrides the plain keys of an
	 * earlier one.
	 */
	public XMLConfigReader(String[] paths) throws IOException, Exception {
		this();
		for(int i=0; i < paths.length; i++) {
			readFromFile(paths[i]);
		}
	}

	public XMLConfigReader(InputStream istream) throws IOException, Exception {
		this();
		readFromInputStream(istream);
	}
	
	public XMLConfigReader(URL url) throws IOException, Exception {
		this();
		readFromURL(url);		
	}			

	/**
	 * Try-with-resources closes the stream, also when parsing fails.
	 */
	private void readFromFile(String path)  throws IOException, Exception {
		try (InputStream is = FileAccess.forId(MODULE_NAME).getInputStream(path)) {
			readFromInputStream(is);
		}
	}
	
	public void readFromURL(URL url) throws IOException, Exception {
		try (InputStream is = url.openStream()) {
			readFromInputStream(is);
		}
	}
	
	/**
	 * Parser failures are rethrown as this class's Exception with an "XML: " prefix, keeping only
	 * the original message.
	 */
	public void readFromInputStream(InputStream istream)  
								throws IOException, Exception {
		try {
			Document d = readDocument(istream);
			mConfigDocument = d;
			parseDocument(d);
		} catch (SAXException e) {
			throw new Exception("XML: " + e.getMessage());
		} catch (XML.DOM.Exception e) {
			throw new Exception("XML: " + e.getMessage());
		}
	}

	private void readFrom(Reader r) throws Exception, IOException {
		try {
			Document d = readDocument(r);
			mConfigDocument = d;
			parseDocument(d);
		} catch (SAXException e) {
			throw new Exception("XML: " + e.getMessage());
		} catch (XML.DOM.Exception e) {
			throw new Exception("XML: " + e.getMessage());
		}
	}

	/**
	 * Throws when the document or its root element is missing. Otherwise all content is walked
	 * from the root.
	 */
	public void parseDocument(Document document) throws Exception {
		Element rootElement;

		if (document == null) throw new Exception("no document to parse");
		if ((rootElement = document.getDocumentElement()) != null) {
			parseRootElement(rootElement);
		} else {
            throw new Exception("root element not found");
        }
	}

	protected void parseRootElement(Element rootElement) throws Exception {
		processNodes(rootElement, new LinkedList());
	}
		
	protected Document readDocument(Reader reader) 
								throws SAXException, XML.DOM.Exception, IOException {
		return XML.dom().readFrom(reader);
	}

	protected Document readDocument(InputStream is)
								throws SAXException, XML.DOM.Exception, IOException {

		return XML.dom().readFromInputStream(is);
	}


	/**
	 * Walks the tree depth-first. Children get the key extended by the current element's tag,
	 * while siblings share the current key. The key is copied before it is extended, so siblings
	 * never see each other's tags. For <config><db><host> x </host></db></config>, the text
	 * arrives with key [config, db, host] and value "x".
	 */
	private void processNodes(Node currentNode, Collection key) throws Exception {
			
		short nodeType  = currentNode.getNodeType();
			
		if (nodeType == Node.TEXT_NODE || 
			 nodeType == Node.CDATA_SECTION_NODE) {
				
			String data  = XML.DOM.getText(currentNode).trim();
			// Skips the whitespace-only text between elements.
			if(!data.equals("")) {
				// A copy is passed because putToMap may remove the last entry.
				putToMap(new LinkedList(key), data);
			}
		
		}

		Node nextNode;
		if((nextNode = currentNode.getFirstChild()) != null) {
				
			if(currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Collection newkey = new LinkedList(key);
				newkey.add(((Element)currentNode).getTagName());
				processNodes(nextNode, newkey);
			} else {
				processNodes(nextNode, key);
			}
				
		}
			
		if((nextNode = currentNode.getNextSibling()) != null) {
			processNodes(nextNode, key);
		}
	}

	/**
	 * When the innermost tag is val and an enclosing tag exists, the val is dropped and the text
	 * is appended to the array under the parent key. So <hosts><val>a</val><val>b</val></hosts>
	 * below the root yields "hosts" = {"a","b"}. A plain String already stored there raises an
	 * Exception. Any other text replaces the value under its key, and text directly under the
	 * root, which has no key, is dropped.
	 */
	private void putToMap(List key, String data) throws Exception {
		if ( key.size() > 1 && key.lastIndexOf(LIST_ENRTY_TAG_NAME) ==
				key.size() - 1) {
			
			key.remove(key.size() - 1);
			
			String keyString = toKeyString(key);
			
			Object oldEntries = mConfigMap.get(keyString);
			
			if(oldEntries instanceof String[]) {

				String[] oldValues = (String[]) oldEntries;

				// Grows the array by one, keeping earlier entries in document order.
				int i = 0;
				String[] newValues = new String[oldValues.length + 1];
				while (i < oldValues.length) {
					newValues[i] = oldValues[i];
					++i;
				}

				newValues[oldValues.length] = data;

				mConfigMap.put(keyString, newValues);


			} else if(oldEntries != null) {
				throw new Exception("putToMap:ung\ufffdltiger Typ im Map-Eintrag.");
				
			
			} else {

				mConfigMap.put(keyString, new String[] {data});
			}
			
		} else {
			
			String keyString;
			
			if((keyString = toKeyString(key)) != null) {
				mConfigMap.put(keyString, data);
			}
		}
	}
	
	/**
	 * Drops the first entry, the root tag, and joins the rest with dots, so [config, db, host]
	 * gives "db.host". Null or at most one entry gives null.
	 */
	public static String toKeyString(List key) {
			String keyString = "";
			if(key == null || key.size() <= 1) return null;

			for (int i = 1; i < key.size(); i++) {
				if( i > 1 ) {
					keyString += "." + (String) key.get(i);
				}
				else if( i == 1) {
					keyString += (String) key.get(i);
				}
			}
		return keyString;
	}
	
	public Document getConfigDocument() {
		return mConfigDocument;
	}
		
	/**
	 * Returns the live internal map, not a copy.
	 */
	public Map readPropertySettings() {
		return mConfigMap;
	}
	
	/**
	 * Command-line check that parses each file argument and prints its keys sorted, with arrays
	 * shown as a bracketed list of quoted values.
	 */
	public static class Test {
		public static void main(String args[]) throws IOException,
        Exception {

            System.out.println("Test XMLConfigReader Start:");
	
			for (int i = 0; i < args.length; i++) {
				String filepath = args[i];
				XMLConfigReader reader = new XMLConfigReader(filepath);
				TreeMap result = new TreeMap(reader.readPropertySettings());
				Iterator it = result.keySet().iterator();
				System.out.println("\nFile: " + filepath);
				while(it.hasNext()) {
					String currentStringValue;
					String currentKey = (String) it.next();

					if(result.get(currentKey) instanceof String[]) {
						String[] values = (String[]) result.get(currentKey);
						currentStringValue = "[ ";
						for(int j = 0; j < values.length; j++) {
							if(j != 0) {
								currentStringValue += ", ";
							}
							currentStringValue += "'" + values[j] + "'";
						}
						currentStringValue += "]";
					} else {
						currentStringValue = "'" + result.get(currentKey) + "'";
					}
					System.out.println(currentKey + ": " + currentStringValue);
				}
			}
			System.out.println("\nTest fertig.");
		}	
	}
}
