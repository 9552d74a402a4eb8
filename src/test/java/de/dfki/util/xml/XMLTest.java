/*
 * Tests the XML helpers. XML.dom() returns a DOM implementation that parses strings, files and
 * streams, and the static XML.DOM methods print, stringify, traverse and build documents. The
 * implementation class is a global setting in XML.Setup, so the test that changes it restores the
 * default in a finally block.
 */
package de.dfki.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLTest {

	/**
	 * getText on this document yields xyz, so the spaces around x are not kept.
	 */
	private static final String DOC = "<a><b> x </b><c>y<d>z</d></c></a>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsFromStringFileAndStreamAndPrintsBack() throws Exception {
		Document fromString = XML.dom().readFromString(DOC);
		assertEquals("xyz", XML.DOM.getText(fromString.getDocumentElement()));

		File file = tmp.newFile("doc.xml");
		Files.writeString(file.toPath(), DOC);
		// readFromURI also accepts a plain file path.
		assertEquals("xyz", XML.DOM.getText(XML.dom().readFromURI(file.getPath()).getDocumentElement()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XML.DOM.print(fromString, out);
		// The printed bytes parse again to the same content.
		Document reread = XML.dom().readFromInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("xyz", XML.DOM.getText(reread.getDocumentElement()));
		assertTrue(XML.DOM.toString(reread).contains("<d>z</d>"));
		assertTrue(XML.DOM.toString(reread.getDocumentElement()).contains("<d>z</d>"));
	}

	@Test
	public void traversalGivesAncestorPathsAndStops() throws Exception {
		Document d = XML.dom().readFromString(DOC);
		final List<String> seen = new LinkedList<String>();
		// The path argument lists the ancestor names. Returning true from the action stops the
		// walk, and traverseDocument then returns true. The text node y is also visited, but only
		// elements are recorded.
		boolean stopped = XML.DOM.traverseDocument(new LinkedList<String>(), d.getDocumentElement(), new XML.DOM.NodeAction() {
			public boolean processNode(List path, Node node) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					seen.add(path + node.getNodeName());
				}
				return "d".equals(node.getNodeName());
			}
		});
		assertTrue(stopped);
		// Ancestors are listed from the root down, and the walk ends at d.
		assertEquals("[[]a, [a]b, [a]c, [a, c]d]", seen.toString());
	}

	@Test
	public void setDOMImplClassNameRejectsOtherClasses() throws Exception {
		try {
			// String does not extend XML.DOM, so the setter throws.
			XML.Setup.setDOMImplClassName("java.lang.String");
			fail("a class that does not extend XML.DOM is rejected");
		} catch (XML.DOM.Exception expected) {
			assertTrue(expected.getMessage().contains("does not extend"));
		} finally {
			// The setting is global, so restoring it keeps later dom() calls working.
			XML.Setup.setDOMImplClassName(XML.Setup.DEFAULT_DOM_IMPL_CLASS_NAME);
		}
		try {
			XML.dom("no.such.Impl");
			fail("an unknown class is rejected");
		} catch (XML.DOM.Exception expected) {
			assertTrue(expected.getMessage().contains("cannot be loaded"));
		}
		// dom() still works after both failures.
		assertEquals("a", XML.dom().readFromString("<a/>").getDocumentElement().getNodeName());
	}

	@Test
	public void createdElementsHoldTheirText() throws Exception {
		Document d = XML.dom().newDocument();
		d.appendChild(XML.DOM.createTextElement(d, "t", "text"));
		d.getDocumentElement().appendChild(XML.DOM.createCDATAElement(d, "c", "<raw>"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The given encoding name appears in the output, and CDATA content is written without
		// escaping.
		XML.DOM.print(d, out, "ISO-8859-1");
		String printed = out.toString(StandardCharsets.ISO_8859_1);
		assertTrue(printed, printed.contains("ISO-8859-1") && printed.contains("<![CDATA[<raw>]]>"));
	}
}
