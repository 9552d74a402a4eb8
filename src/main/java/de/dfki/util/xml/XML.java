package de.dfki.util.xml;

import de.dfki.util.config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Utility methods for JAXP, both DOM and SAX2. Has a property-based 
 * configuration interface, as well as a callback interface for DOM 
 * traversal. 
 */
public class XML {
	
	/** the name of the module - used for accessing the configuration */
	public static String MODULE_NAME = "XML";
	
	private static Logger mLog = Logger.getLogger(XML.class.getName());

	static {		
		// Class.forName initializes Property, creating its constants before Setup.setDefaults
		// reads them.
		try {
			Class.forName( Property.class.getName() );
		} catch (java.lang.Exception e) {
			log().log(Level.SEVERE, "Error while initializing class XML", e);
		}
		
		// Runs once, when XML is first initialized.
		Setup.setDefaults();
	}
	
	
	/**
	 * returns the Logger for this class
	 */
	public static Logger log() {
		return mLog;
	}
	
	public static class Property extends Config.Property {
		private Property(String path, String descr) {
			// Keys carry the module prefix, e.g. "DOMImplClassName" becomes
			// "XML.DOMImplClassName".
			super(XML.MODULE_NAME + "." + path, descr);
		}
	
		/** the SAX parser classname */
		public static final Property SAX_PARSER_CLASSNAME = 
			new Property("SaxParserClassName", "Classname of the SAX parser to be used");

		/** the SAX2 parser classname */
		public static final Property SAX2_PARSER_CLASSNAME = 
			new Property("Sax2ParserClassName", "Classname of the SAX2 parser to be used");
		
		/** name of the class implementing the DOM Model stuff */
		public static final Property DOM_IMPL_CLASSNAME = 
			new Property("DOMImplClassName", "Name of the class implementing the DOM stuff");
		
		protected static final Property[] ALL_PROPERTIES = {
			SAX_PARSER_CLASSNAME, SAX2_PARSER_CLASSNAME, DOM_IMPL_CLASSNAME
		};
	}

	/**
	 * Class with static methods for initialized the Java XML toolkit, both 
	 * DOM and SAX
	 */
	public static class Setup {

		/** the SAX parser property */
		public static final String SAX_PARSER_PROPERTY = "org.xml.sax.parser";

		/** the SAX2 parser property */
		public static final String SAX2_PARSER_PROPERTY = "org.xml.sax.driver";
		
		
		/** default name of the SAX1 parser */
		public static final String DEFAULT_SAX_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
		public static final String DEFAULT_SAX2_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

		/** default name of the class implememnting the DOM stuff */
		public static final String DEFAULT_DOM_IMPL_CLASS_NAME = "de.dfki.util.xml.JAXDOMImpl";

		/**
		 * exception thrown in case initializing, for instance, the SAX 
		 * parsing engine failed
		 */
		public static class Exception extends java.lang.Exception {
			public Exception(String msg) {
				super(msg);
			}
		}
		
		/**
		 * the registered XML properties
		 */
		public static Property[] allProperties() {
			return Property.ALL_PROPERTIES;
		}

		/**
		 * A SAX parser system property, if set, takes precedence over the built-in default.
		 */
		public static void setDefaults() {
			// setting up the SAX1 parser
			
			String saxParserName = (String)System.getProperties().get( SAX_PARSER_PROPERTY );
			String sax2ParserName = (String)System.getProperties().get( SAX2_PARSER_PROPERTY );
			if(saxParserName == null ) {
				saxParserName = DEFAULT_SAX_PARSER_NAME;
			}
			if(sax2ParserName == null ) {
				sax2ParserName = DEFAULT_SAX2_PARSER_NAME;
			}							
			Config.cfg().setDefaultPropertyValue( Property.SAX_PARSER_CLASSNAME, saxParserName );
			Config.cfg().setDefaultPropertyValue( Property.SAX2_PARSER_CLASSNAME, sax2ParserName );

			// setting up the DOM implementation class
			try {
				String domImplClassName = Config.cfg().getPropertyValue( Property.DOM_IMPL_CLASSNAME );
				// The DOM default is filled in only when no value is configured, so an existing
				// setting is kept. Config errors are logged, not thrown.
				if(domImplClassName == null) {
					Config.cfg().fillInDefaultPropertyValue( Property.DOM_IMPL_CLASSNAME, 
						DEFAULT_DOM_IMPL_CLASS_NAME );
				}
			} catch (Config.Exception e) {
				log().log(Level.SEVERE, "Error while setting defaults", e);
			}			
		}

		/**
		 * sets the parser classname
		 */
		public static void setSAXParserClassName(String parserClassName) {
			Config.cfg().setPropertyValue( Property.SAX_PARSER_CLASSNAME, parserClassName );
			// make sure the system property is set: this ensures that all components
			// use the same parser
			System.getProperties().put(SAX_PARSER_PROPERTY, parserClassName );
		}
		
		/**
		 * sets the SAX2 parser classname
		 */
		public static void setSAX2ParserClassName(String parserClassName) {
			Config.cfg().setPropertyValue( Property.SAX2_PARSER_CLASSNAME, parserClassName );
			// make sure the system property is set: this ensures that all components
			// use the same parser
			System.getProperties().put(SAX2_PARSER_PROPERTY, parserClassName );
			
		}
		/**
		 * sets the name of the class implementing the DOM stuff
		 */
		public static void setDOMImplClassName(String implClassName) throws DOM.Exception {
			// The config is updated before the class is tried, so after a failure it already holds
			// the new name. The created instance only checks the class and is then discarded.
			Config.cfg().setPropertyValue( Property.DOM_IMPL_CLASSNAME, implClassName );
			DOM.instantiateDOMImpl( implClassName );
		}
		
		/**
		 * returns a string representing the information of all XML properties
		 */
		public static String info() {
			return "";
		}
	}
	
	/**
	 * This class provides static functions which can be used to access the 
	 * underlying DOM library (for instance reading an XML file into a document), the 
	 * currently active DOM library (for instance changing the active DOM stuff implementation) 
	 *
	 */
	public static abstract class DOM {
		public static Logger log() {
			return Logger.getLogger(DOM.class.getName());
		}
		
		public abstract Document readFrom(Reader r) throws SAXException, IOException;
		public abstract Document readFromURI(String fileName) throws SAXException, IOException;
		public abstract Document readFromString(String source) throws SAXException, IOException;
		/**
		 * @brief callback interface for traversing the DOM document tree
		 */
		public interface NodeAction {
	
			/**
			 * Procesess a XML node
			 * 
			 * @param path the lists only contains a list of the ancestors but not the actual node (for element nodes)
			 * @param node the currently processed node
			 * 
			 * @return true if processing should stop otherwise false
			 */
			public boolean processNode(List path, Node node);
		}
		
		/**
		 * exception thrown in case initializing, for instance, the SAX 
		 * parsing engine failed
		 */
		public static class Exception extends java.lang.Exception {
			public Exception(String msg) {
				super(msg);
			}
		}
			
		/**
		 * Returns null unless a subclass overrides it; JAXDOMImpl does.
		 */
		public Document readFromInputStream(InputStream is) throws SAXException, IOException {
			return null;
		}
		
		public abstract Document newDocument();
		
	
		public static Element createTextElement(Document ownerDocument,	String elementName, String text) {
			Element elt = ownerDocument.createElement(elementName);
			Text textNode = ownerDocument.createTextNode(text);
			elt.appendChild(textNode);
			return elt;
		}

		/**
		 * Creates a CDATA section for a node.  
		 * @param ownerDocument
		 * @param elementName
		 * @param text the text within the CDATA section
		 * @return the new element containing the CDATA section
		 */
		public static Element createCDATAElement(Document ownerDocument, String elementName, String text) {
			Element elt = ownerDocument.createElement(elementName);
			CDATASection section = ownerDocument.createCDATASection(text);
			elt.appendChild(section);
			return elt;
		}
		
		/**
		 * Public and not final, so reassigning it changes the encoding of every later print call
		 * that takes no encoding.
		 */
		public static String DEFAULT_ENCODING = "UTF-8";
		private static Transformer getPrintTranformer() throws TransformerConfigurationException {
			return getPrintTranformer(DEFAULT_ENCODING);
		}
		
		/**
		 * A new factory and transformer per call, so concurrent prints share no transformer state.
		 */
		private static Transformer getPrintTranformer(String encoding) throws TransformerConfigurationException {
			TransformerFactory tFactory = TransformerFactory.newInstance(); 

			Transformer transformer = tFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			// Namespaced output keys are processor extensions; a transformer that does not know
			// one ignores it rather than throwing.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount","4");
			
			return transformer;
		}
		public static void print(Document doc, OutputStream os) throws SAXException, IOException, TransformerException {
			print(doc,os,DEFAULT_ENCODING);
		}

		public static void print(Document doc, OutputStream os, String encoding) throws SAXException, IOException, TransformerException {
			print(doc,encoding,os);
		}

		public static void print(Document doc, OutputStreamWriter writer)	throws SAXException, IOException, TransformerException {
			print(doc,DEFAULT_ENCODING,writer);
		}

		public static void print(Document doc, StringWriter writer) throws SAXException, IOException, TransformerException {
			print(doc,DEFAULT_ENCODING,writer);
		}

		public static void print(Document doc, Writer writer) throws SAXException, IOException, TransformerException {
			print(doc,DEFAULT_ENCODING,writer);
		}

		/*
		 * OutputStream version of print.  
		 */ 
		private static void print(Document doc, String encoding, OutputStream os) throws IOException, TransformerException {
			// A null document writes nothing.
			if(doc == null) return;
			// Use a Transformer for output
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty(OutputKeys.ENCODING,encoding);
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            
            // send DOM to the stream
            tr.transform(new DOMSource(doc), new StreamResult(os));
             
		}

		/*
		 * Writer version of print.  
		 */ 
		private static void print(Document doc, String encoding, Writer w) throws IOException, TransformerException {
			// With a Writer the encoding property only labels the XML declaration; the writer
			// itself does the character-to-byte conversion.
			if(doc == null) return;
			// Use a Transformer for output
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty(OutputKeys.ENCODING,encoding);
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // send DOM to the writer
            tr.transform(new DOMSource(doc), new StreamResult(w));
             
		}

		/**
		 * Always throws. A chosen encoding needs print(Document, OutputStream, String) instead.
		 */
		public static void print(Document doc, Writer writer,String encoding)
			throws SAXException, IOException, TransformerException {
				throw new RuntimeException("use OutputStreams for printing encoded XML not Writers");
		}

		public static void print(Document doc) throws SAXException, IOException, TransformerException {
			print(doc,System.out);
		}
		
		/**
		 * method which transforms an XML document into a string representation 
		 *
		 * @param doc
		 *            the document
		 */
		public static String toString(Document doc) {
			// Errors are logged and give null. A null document gives an empty string, since print
			// returns early.
			try {
				StringWriter sw = new StringWriter();
				print(doc, sw);
				return sw.toString();
			} catch (java.lang.Exception e) {
				log().log(Level.SEVERE, "Error while transforming XML into string: ", e);
				return null;
			}
		}
		

		/**
		 * method which prints an XML element to an output stream
		 *
		 * @param elt
		 *            the element
		 */
		public static void print(Element elt, OutputStream os) throws SAXException, IOException, TransformerException {
			Writer writer = new OutputStreamWriter(os, DEFAULT_ENCODING);
			print(elt,writer);
			writer.flush();
		}
			
		/**
		 * method which prints an XML element to a writer
		 * 
		 * @param elt
		 *            the element
		 */
		public static void print(Element elt, Writer writer) throws SAXException, IOException, TransformerException {
			// A null element writes nothing. The declared encoding comes from DEFAULT_ENCODING via
			// getPrintTranformer.
			if(elt == null) return;
			Transformer transformer = getPrintTranformer();
			DOMSource domSource = new DOMSource(elt);
			StreamResult strmResult = new StreamResult(writer);

			transformer.transform(domSource, strmResult);

		}

		public static void print(Element elt) throws SAXException, IOException, TransformerException {
			print(elt,System.out);
		}

		/**
		 * method which transforms an XML element into a string representation
		 *
		 * @param elt
		 *            the element
		 */
		public static String toString(Element elt) {
			// Same contract as toString(Document): null on error, empty for a null element.
			try {
				StringWriter sw = new StringWriter();
				print(elt, sw);
				return sw.toString();
			} catch (java.lang.Exception e) {
				log().log(Level.SEVERE, "Error while transforming XML element into string: ", e);
				return null;
			}		
		}
	
		/** 
		 * returns the concatenated, trimmed text content of a node and its descendants
		 */
	    public static String getText(Node node) {
			if (node == null)
	            return "";
			StringBuffer buffer = new StringBuffer();
			getText(node, buffer);
			return buffer.toString();
	        	    
		}
		
		/**
		 * Each text node is trimmed and appended without a separator: "<a> x <b>y</b></a>" gives
		 * "xy". CDATA sections count as Text. Only Text and Element are handled, so a Document
		 * node itself, comments and attributes contribute nothing.
		 */
		public static void getText(Node node, StringBuffer buffer) {
			if (node instanceof Text) {
				String text = ((Text) node).getNodeValue().trim();
				if (!text.equals("")) {
					buffer.append(text);
				}
			} 
			else if (node instanceof Element) {
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					getText(children.item(i), buffer);
				}
			}
		}
		
		/**
		 * checks a document against error conditions, like null document or missing document element
		 */
		protected Document checked(Document document) {
			// Null for a null document or one without a root element.
			if (document != null)
				if (document.getDocumentElement() != null)
					return document;
			return null;
		}
		

		
		/**
		 * Each call makes a new instance through the zero-argument constructor. A class that does
		 * not extend DOM is reported through the ClassCastException branch. Exceptions thrown by
		 * the constructor itself are not wrapped here.
		 */
		private static DOM instantiateDOMImpl(String domImplClassName) throws Exception {
			try {
				return (DOM) Class.forName( domImplClassName ).newInstance();
			} catch (ClassNotFoundException e) {
				throw new Exception(DOM.class.getName() + " implementation class '" + 
					domImplClassName + "' cannot be loaded ");					
			} catch (IllegalAccessException e) {
				throw new Exception(DOM.class.getName() + " implementation class '" + 
						domImplClassName + "' does not have an accessible zero-argument constructor: " +
						e.getMessage());					
			} catch (InstantiationException e) {
				throw new Exception(DOM.class.getName() + " implementation class '" + 
						domImplClassName + "' cannot be instantiated: " +
						e.getMessage());					
			} catch (ClassCastException e) {
				throw new Exception("Class '" + 
						domImplClassName + "' does not extend " +
					DOM.class.getName());					
			}
		}
		
		/**
		 * constructs a dot-separated string from the path, skipping its first element
		 */
		private static String pathAsString(List<String> path) {
	        // Drops the first element and joins the rest with dots: ["doc","a","b"] gives "a.b".
	        // Fewer than two elements give "".
	        String keyString="";
	
	        for (int i = 0; i < path.size(); i++){
	            if (i>1) keyString += "."+path.get(i);
	            else if (i==1) keyString = path.get(i);
	        }
	        return keyString;
		}	
		
		
		/**
		 * Processes a DOM node tree and executes the given {@link NodeAction} for each node.
		 * 
		 * @param path absolute path name
		 * @param currentNode document node
		 * @param action node action for processing the nodes
		 * 
		 * @return true if an action has stopped the processing otherwise false
		 */
	    public static boolean traverseDocument(List<String> path, Node currentNode, NodeAction action){
	        // Pre-order, depth-first: the action sees a node before its children, and true from
	        // any call stops the whole traversal. The path holds the tag names of element
	        // ancestors only.
	        boolean workIsDone = action.processNode(path, currentNode);
	        if (workIsDone) return true;
	
	        NodeList children = currentNode.getChildNodes();
	        for (int i = 0; i < children.getLength(); i++) {
	            Node nextNode = children.item(i);
	            if (nextNode != null){
	                // Tested on the parent, not the child: only an element parent adds its tag
	                // name, in a fresh list per level so sibling subtrees share no additions. For
	                // example, starting at a Document with [], root <a> gets [], its child <b>
	                // gets ["a"], and text inside <b> gets ["a","b"].
	                if (currentNode.getNodeType()==Node.ELEMENT_NODE)
	                {
	                    List newkey = new LinkedList(path);
	                    newkey.add(((Element)currentNode).getTagName());
	                   	workIsDone = traverseDocument(newkey,nextNode,action);
	                }
	                else
	                 	workIsDone = traverseDocument(path,nextNode,action);
	            }
	            if (workIsDone) return true;
	        }
	        return workIsDone;
	    }	
	};
	
	/**
	 * Returns the DOM stuff implementation library configured by the default 
	 * configuration manager.
	 */
	public static DOM dom() throws DOM.Exception {
		String clsName = null;
		try {
			// A failed read is logged and null is passed on, so the failure surfaces from
			// dom(String).
			clsName = Config.cfg().getPropertyValue( Property.DOM_IMPL_CLASSNAME );
		} catch (Config.Exception e) {
			log().log(Level.SEVERE, "Creating document builder failed: ", e);
		}
		return dom(clsName);
	}
	
	/**
	 * Returns the DOM stuff implementation library described by the class name.
	 * 
	 * @param domImplClassName class name of the DOM library (e.g. JAXP implementation not yet configured)
	 * @return a new instance of the DOM library
	 */
	public static DOM dom(String domImplClassName) throws DOM.Exception {
		// No caching: every call returns a new instance.
		return DOM.instantiateDOMImpl( domImplClassName );
	}
	
	
	
	// static class should not be created
	private XML() {
	}

}
