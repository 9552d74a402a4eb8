/*
 * Parses XML into DOM documents and creates empty ones with one JAXP document builder made at
 * construction. The builder factory is set up not to resolve external entities or load external
 * DTDs. Each read method wraps its source in an InputSource and reuses that same builder.
 */
package de.dfki.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAXDOMImpl extends XML.DOM {
	private DocumentBuilder mDocumentBuilder;
	
	public JAXDOMImpl() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs while parsing
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// A feature that cannot be set is only logged; the builder is still created with
				// the parser's default for that feature.
				log().log(Level.WARNING, "Disabling external entities failed: ", e);
			}
			mDocumentBuilder = dbf.newDocumentBuilder();

		} catch (ParserConfigurationException e) {
			// On failure the builder field stays null and the instance is still created.
			log().log(Level.SEVERE, "Creating document builder failed: ", e);
		}
	}
	
	public Document readFrom(Reader r) throws SAXException, IOException {
		return mDocumentBuilder.parse( new InputSource(r) );
	}	

	public Document readFromURI(String fileName) throws SAXException, IOException {
		// The string is passed as a system identifier, so the parser resolves it as a URI rather
		// than parsing it as XML text.
		return mDocumentBuilder.parse( new InputSource(fileName) );
	}	
	
	public Document readFromString(String source) throws SAXException, IOException {
		return mDocumentBuilder.parse(new InputSource( new StringReader(source)));
	}
	
	public Document readFromInputStream(InputStream is) throws SAXException, IOException {
		return mDocumentBuilder.parse(new InputSource(is));
	}	
	
	public Document newDocument() {
		return mDocumentBuilder.newDocument();
	}
	
}
