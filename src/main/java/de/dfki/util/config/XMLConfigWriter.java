package de.dfki.util.config;

import de.dfki.util.xml.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a Config by editing the previous reader's document in place instead of building a new
 * one, so elements the saved properties do not touch carry over into the target file.
 */
public class XMLConfigWriter implements ConfigWriter {

	private File mTargetFile;
	private Document mConfigDocument;
	private Map mPreviousSettings;

	/**
	 * @param previousReader the reader of the previous configuration
	 * @param targetFileName the name of the target file
	 * @throws XML.DOM.Exception
	 */
	public XMLConfigWriter (XMLConfigReader previousReader, String targetFileName) throws XML.DOM.Exception {
		setPreviousReader(previousReader);
		setTargetFile (new File (targetFileName));
	}

	/**
	 * Creates a writer without a previous configuration.
	 * @param configFilename the name of the target file
	 * @throws Exception 
	 */
	public XMLConfigWriter (String configFilename) throws Exception {
		this(null, configFilename);
	}

	/**
	 * Takes the document and settings of the previous reader, or starts an
	 * empty "config" document if there is none.
	 */
	protected void setPreviousReader(XMLConfigReader previousReader) throws XML.DOM.Exception {
		// With no previous reader the document holds only an empty root "config" element, so every
		// saved property is appended under it.
		if (previousReader == null) {
			mConfigDocument = XML.dom().newDocument();
			mConfigDocument.appendChild (mConfigDocument.createElement("config"));
			mPreviousSettings = new TreeMap();
		} else {
			// Later inserts, updates and removals all act on the document object returned here.
			mConfigDocument = previousReader.getConfigDocument();
			mPreviousSettings = previousReader.readPropertySettings();
		}
	}

	protected void setTargetFile(File f) {
		this.mTargetFile = f;
	}

	/**
	 * A path of at most one element holds only the root tag, which is not part of a key, so it
	 * maps to ""; longer paths go through XMLConfigReader.toKeyString.
	 */
	protected String pathAsString(List path) {
		if (path.size() <=1) { 
			return "";
		}
		return XMLConfigReader.toKeyString(path);
	}

	/**
	 * Key of n itself: its name after the parent path and a dot, or the bare name when the parent
	 * is the root.
	 */
	protected String pathAsString(List path, Node n) {
		String nodeName = n.getNodeName();
		String pathAsString = pathAsString(path);
		if ("".equals(pathAsString)) {
			return nodeName;
		} else {
			return pathAsString+"."+nodeName;
		}
	}

	@Override
	public void saveSettings (Config srcConfig, Config.Property[] propertiesToSave) throws Exception {
		// Process each property:
		// * check whether there was a previous setting in the previous reader/configDocument
		//   * if not, attach a new XML node to write the setting
		//   * if so, replace the value
		Map previousSettings = getPreviousSettings();
		// Properties the Config lacks or holds only at their default are never written.
		for (int i = 0; i < propertiesToSave.length; i++) {
			Config.Property property = propertiesToSave[i];
			if (!srcConfig.hasProperty(property)) {
				continue;
			}
			if (srcConfig.hasOnlyADefaultValue(property)) {
				continue;
			} else {
				Object[] newValues = srcConfig.getPropertyValues(property);
				String pid = property.getId();
				// For a new key, the longest leading path already present decides where to nest
				// it, so existing parent elements are reused.
				if (!previousSettings.containsKey(pid)) {
					String insertPath = findbestMatchingId(previousSettings, pid);
					if (insertPath != null) {
						int ipLengnth = insertPath.length();
						// The match covers the whole id, so the element is inserted under the root
						// with the full id as its path.
						if (ipLengnth == pid.length()) {
							pid = insertPath;
							insertPath = null;
						} else {
							// Cuts off the matched prefix and its dot, e.g. insertPath "a.b"
							// (length 3) and pid "a.b.c" give pid "c".
							pid = pid.substring(ipLengnth + 1);
						}
					}
					// With insertPath null the new element goes under the first node visited,
					// which is the root.
					insertNewValue (pid, insertPath, newValues);
					previousSettings.put(property.getId(), newValues);
				} else {
					// A previous single value may be stored as a plain String; it is wrapped so
					// Arrays.equals can compare it with the new array.
					Object oldValues = previousSettings.get(pid);
					if (oldValues instanceof String) {
						oldValues = new String[] {(String)oldValues};
					}
					// Only values that differ touch the document.
					if (!Arrays.equals((Object[])oldValues, newValues)) {
						updateValue(pid, newValues);
					}
				}
			}
		}
		// Remove previous values from Config document which where not loaded into
		// the Config (e.g., because they are still defaults)
		for (Iterator it = previousSettings.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			// This pass runs after the insert loop, so keys put into previousSettings above are
			// checked too.
			if (srcConfig.getPropertyObject(key)==null || srcConfig.hasOnlyADefaultValue(key)) {
				removeValues (key);
			}
		}
		// Whitespace-only text left in the document is emptied before printing.
		removeNewlineBlancTextnodes (getConfigDocument());
		// Now, the old Config document is modified in-place with the new settings
		try (FileOutputStream os = new FileOutputStream(mTargetFile)) {
			XML.DOM.print (getConfigDocument(), os);
		}
	}

	/**
	 * @return the longest leading path shared with one of the keys, or null if there is none
	 */
	private String findbestMatchingId(Map valueMap, String currentId) {
		// Starts empty, so only a strictly longer match replaces it; no match at all gives null.
		String bestMatch = "";		
		for (Iterator iterator = valueMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String match = getCommonLeadingPath(currentId, key);
			if (match.length() > bestMatch.length()) {
				bestMatch = match;
			}
		}
		if ("".equals(bestMatch)) {
			bestMatch = null;
		}
		return bestMatch;
	}

	String getCommonLeadingPath (String path1, String path2) {
		String match = "";
		for (int dot = path1.indexOf("."); dot != -1; dot = path1.indexOf(".", 1)) {
			String pathElt = path1.substring (0, dot);
			if (!path2.startsWith (match + pathElt)) {
				break;
			}
			match += pathElt;
			path1 = path1.substring (dot);
		}
		if (path2.startsWith (match + path1)) {
			match += path1;
		}
		return match;
	}

	/**
	 * Empties all text nodes that contain only whitespace.
	 */
	protected void removeNewlineBlancTextnodes(Document doc) {
		// The action always returns false, so the whole tree is visited.
		traverseDocument (new LinkedList(), doc.getDocumentElement(), new NodeAction() {
			public boolean processNode(List path, Node currentNode) {
				if (currentNode.getNodeType() != Node.TEXT_NODE) {
					return false;
				} else {			
					// The node is emptied, not removed, so the child list being walked keeps its
					// length during the traversal.
					if ("".equals(currentNode.getNodeValue().trim())) {
						currentNode.setNodeValue("");
					}
				}
				return false;
			}
		});		
	}

	/**
	 * Appends under the first node whose key equals insertPath, or under the root when insertPath
	 * is null; returning true stops after one insert.
	 */
	protected void insertNewValue (final String propertyId, final String insertPath, final Object value) {
		traverseDocument (new LinkedList(), getConfigDocument().getDocumentElement(), new NodeAction() {
			public boolean processNode(List path, Node currentNode) {
				String pathAsString = pathAsString(path, currentNode);
				if (insertPath != null && !pathAsString.equals(insertPath)) {
					return false;
				}
				Node newNode = createElementWithPath (propertyId, value);
				currentNode.appendChild (newNode);
				return true;
			}
		});
	}

	/**
	 * Rewrites only the first element whose key equals propertyId; returning true ends the walk.
	 */
	protected void updateValue (final String propertyId, final Object value) {
		traverseDocument (new LinkedList(), getConfigDocument().getDocumentElement(), new NodeAction() {
			public boolean processNode(List path, Node currentNode) {
				if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
					return false;
				}
				String pathAsString = pathAsString(path, currentNode);				
				if (!pathAsString.equals(propertyId)) {
					return false;
				}
				// Must be removed before because createElementForValue appends the new values
				if (value instanceof String[]) {
					removeValElements (currentNode);
				}
				// Old text is removed for both kinds of value, since createElementForValue writes
				// a one-entry array as plain text.
				removeTextNodes (currentNode);
				createElementForValue (currentNode, value);
				return true;
			}
		});
	}

	protected void removeValues (final String propertyId) {
		traverseDocument (new LinkedList(), getConfigDocument().getDocumentElement(), new NodeAction() {
			public boolean processNode(List path, Node currentNode) {
				if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
					return false;
				}
				String pathAsString = pathAsString(path, currentNode);				
				if (!pathAsString.equals(propertyId)) {
					return false;
				}
				removeValElements (currentNode);
				removeTextNodes (currentNode);
				// The element itself goes only when nothing is left in it, so child elements
				// holding other keys survive.
				if (currentNode.getChildNodes().getLength()==0) {
					currentNode.getParentNode().removeChild(currentNode);
				}
				// Returns false so every element with this key is handled, not just the first.
				return false;
			}
		});
	}

	/**
	 * Removes all <val> children
	 */
	protected boolean removeValElements (Node elt) {
		NodeList children = elt.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType()==Node.ELEMENT_NODE && n.getNodeName().equals("val")) {
				elt.removeChild(n);
				// The NodeList is live: removing item i shifts the next child down to index i, so
				// the index is stepped back to test it.
				i--;
			}
		}
		return false;
	}
	/**
	 * Removes all text node children
	 */
	public void removeTextNodes (Node currentNode) {
		NodeList children = currentNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType()==Node.TEXT_NODE || n.getNodeType()==Node.CDATA_SECTION_NODE) {
				currentNode.removeChild(n);
				// Same step back as in removeValElements, because the child list shrinks with each
				// removal.
				i--;
			}
		}
	}

	/**
	 * Visits the node and its descendants depth-first until the action reports that its work is done.
	 */
	protected boolean traverseDocument (List key, Node currentNode, NodeAction action) {
		// The path holds the tag names of element ancestors from the root down, never the node's
		// own name; a true result from any node stops the whole walk.
		boolean workIsDone = action.processNode (key, currentNode);
		if (workIsDone) {
			return true;
		} else {
			NodeList children = currentNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node nextNode = children.item(i);
				if (nextNode == null) {
					continue;
				}
				if (currentNode.getNodeType()==Node.ELEMENT_NODE) {
					// Each child gets its own copy of the path, so siblings never see each other's
					// tag names.
					List newkey = new LinkedList(key);
					newkey.add(((Element)currentNode).getTagName());
					workIsDone = traverseDocument (newkey, nextNode, action);
				} else {
					workIsDone = traverseDocument (key, nextNode, action);
				}
				if (workIsDone) {
					return true;
				}
			}
		}
		return workIsDone;
	}

	/**
	 * Builds nested elements for a dotted path, the innermost one holding the value.
	 * @param path the dotted element path
	 * @param value the value
	 * @return the outermost element
	 */
	protected Node createElementWithPath (String path, Object value) {
		int dot = 0;
		Node node = null;
		while (dot != -1) {
			// Works from the last part outward: "a.b.c" builds c with the value first, then wraps
			// it in b, then a, and ends after the part without a dot.
			dot = path.lastIndexOf('.');
			String elt = null;
			if (dot == -1) {
				elt = path;
				path = "";
			} else {
				elt = path.substring(dot+1);
				path = path.substring(0,dot);
			}
			if (node == null) {
				node = createElementForValue (elt, value);
			} else {
				Node newNode = getConfigDocument().createElement(elt);
				newNode.appendChild(node);
				node = newNode;
			}
		}
		return node;
	}


	/**
	 * This method creates an XML-Node from an Object.
	 * For Strings, the XML node corresponds to the value node.
	 * For String arrays, the XML node is a parent node of "val"-nodes.
	 * @param elementName
	 * @param o
	 * @return
	 */
	protected Node createElementForValue (String elementName, Object o) {
		Node element = getConfigDocument().createElement(elementName);
		createElementForValue (element, o);
		return element;
	}


	protected void createElementForValue (Node valueHolderNode, Object o) {
		if (o instanceof String[]) {
			// A one-entry array is written as plain text, e.g. {"x"} gives text "x", while
			// {"x","y"} gives two "val" children.
			if (((String[])o).length == 1) {
				o = ((String[])o)[0];
			}
		}
		Collection nodes = createValueNodes (o);
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			Node node = (Node) i.next();
			valueHolderNode.appendChild(node);
		}
	}

/**
 * @param value a String or a String array
 * @return a text node, or one "val" element per array entry
 */
	protected Collection createValueNodes (Object value) {
		Collection nodes = new LinkedList();
		if (value instanceof String[]) {
			Object[] objects = (Object[])value;
			for (int i = 0; i < objects.length; i++) {
				String string = (String)objects[i];
				nodes.add(XML.DOM.createTextElement(getConfigDocument(),"val", string));
			}
		} else {
			// Any non-String value other than a String array fails this cast with a
			// ClassCastException.
			nodes.add (getConfigDocument().createTextNode ((String)value));
		}
		return nodes;
	}

	protected Document getConfigDocument() {
		return mConfigDocument;
	}

	protected Map getPreviousSettings() {
		return mPreviousSettings;
	}

	public interface NodeAction {
		/**
		 * @param currentNode
		 */
		public boolean processNode(List path, Node currentNode);
	}

}
