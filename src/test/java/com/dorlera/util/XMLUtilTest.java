/*
 * Exercises XMLUtil's parsing, validation, writing and child-lookup helpers through JUnit tests.
 * Input comes from inline strings, class-path resources under /xml, or files in a per-test
 * temporary directory. Parsing is checked from strings, streams and files, with DTD validation,
 * XML Schema validation and include handling switched on or off by arguments. Writing is checked
 * by reading the output back, and lookups are checked against a root that mixes letter case, text
 * nodes and attributes.
 */
package com.dorlera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

class XMLUtilTest {

	/**
	 * An HTTP system identifier whose DTD the validation test expects to be found on the class
	 * path; documents that break it must fail to parse.
	 */
	private static final String DOCTYPE = "<!DOCTYPE note SYSTEM \"http://any.host/dtd/note.dtd\">";

	@TempDir
	File dir;

	/**
	 * Turns a test resource under /xml into a File; going through toURI requires the resource to
	 * sit on the file system rather than inside a jar.
	 */
	private static File resource(final String name) throws URISyntaxException {
		return new File(XMLUtilTest.class.getResource("/xml/" + name).toURI());
	}

	@Test
	void readsStringsAndStreams() throws Exception {
		final Document doc = XMLUtil.stringToDocument("<a><b x='1'>t</b></a>", false);
		assertEquals("1", XMLUtil.extractAttribute(XMLUtil.getChildElement(doc.getDocumentElement(), "b").getAttributes(), "x"));
		assertEquals("t", XMLUtil.getElementTextContent(
			XMLUtil.inputStreamToDocument(new ByteArrayInputStream("<a><b>t</b></a>".getBytes("UTF-8")), false), "b"));
		// An empty string is rejected as a bad argument, while malformed XML such as an unclosed
		// tag surfaces as the parser's own SAXParseException.
		assertThrows(IllegalArgumentException.class, () -> XMLUtil.stringToDocument("", false));
		assertThrows(SAXParseException.class, () -> XMLUtil.stringToDocument("<a>", false));
	}

	@Test
	void validatesAgainstDtdServedFromClassPath() throws Exception {
		final Document doc = XMLUtil.stringToDocument(DOCTYPE + "<note><to>A</to><body>B</body></note>", true);
		assertEquals("B", XMLUtil.getElementTextContent(doc, "body"));
		// With validation on, a note missing its <to> element fails, and so does a document that
		// declares no DOCTYPE at all.
		assertThrows(SAXParseException.class, () -> XMLUtil.stringToDocument(DOCTYPE + "<note><body>B</body></note>", true));
		assertThrows(SAXParseException.class, () -> XMLUtil.inputStreamToDocument(
			new ByteArrayInputStream("<note/>".getBytes("UTF-8")), true));
		// The resolver yields null both for a DTD name it does not know and for a URL with the
		// file: scheme.
		assertNull(new HTTPToClassPathResolver().resolveEntity(null, "http://any.host/dtd/none.dtd"));
		assertNull(new HTTPToClassPathResolver().resolveEntity(null, "file:/dtd/note.dtd"));
	}

	@Test
	void readsFilesWithIncludesBesideThem() throws Exception {
		// The third flag controls includes: when on, the <part> from the included file appears in
		// the result; when off, no part element appears.
		assertEquals("included", XMLUtil.getElementTextContent(XMLUtil.fileToDocument(resource("main.xml"), false, true), "part"));
		final Document plain = XMLUtil.fileToDocument(resource("main.xml"), true, false);
		assertEquals(0, plain.getElementsByTagName("part").getLength());
		// When parsing from a file, a validation failure is reported as IllegalStateException
		// rather than as SAXParseException.
		assertThrows(IllegalStateException.class, () -> XMLUtil.fileToDocument(resource("bad-note.xml"), true, false));
	}

	@Test
	void readsFilesFromSeveralThreadsAtOnce() throws Exception {
		final File file = resource("note.xml");
		// Submits 200 parses of one file to 4 threads, so each caller of fileToDocument must get a
		// correct document under concurrent use.
		final ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			final List<Future<Document>> documents = new ArrayList<>();
			for (int i = 0; i < 200; i++) {
				documents.add(pool.submit(() -> XMLUtil.fileToDocument(file, false, false)));
			}
			for (final Future<Document> document : documents) {
				assertEquals("A", XMLUtil.getElementTextContent(document.get(), "to"));
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void validatesAgainstXmlSchema() throws Exception {
		final Object[] schemas = {resource("note.xsd")};
		assertEquals("A", XMLUtil.getElementTextContent(XMLUtil.fileToDocument(resource("note.xml"), schemas, false), "to"));
		final IllegalStateException ex = assertThrows(IllegalStateException.class,
			() -> XMLUtil.fileToDocument(resource("bad-note.xml"), schemas, false));
		assertTrue(ex.getMessage().contains("failed at line 2"));
	}

	@Test
	void writesDocumentsAndElements() throws Exception {
		final Document doc = XMLUtil.newDocument();
		final Element root = doc.createElement("root");
		root.appendChild(doc.createElement("child")).setTextContent("text");
		doc.appendChild(root);

		final String xml = XMLUtil.documentToString(doc);
		// documentToString leaves out the XML declaration.
		assertFalse(xml.startsWith("<?xml"));
		assertTrue(xml.contains("<child>text</child>"));

		final File file = new File(dir, "doc.xml");
		XMLUtil.documentToFile(doc, file);
		assertEquals("text", XMLUtil.getElementTextContent(XMLUtil.fileToDocument(file, false, false), "child"));

		final File elementFile = new File(dir, "element.xml");
		// Non-ASCII text checks that DOMToXML writes an encoding the reader decodes back
		// unchanged.
		root.appendChild(doc.createElement("name")).setTextContent("Zoë Ångström");
		XMLUtil.DOMToXML(elementFile, root);
		final Document written = XMLUtil.fileToDocument(elementFile, false, false);
		assertEquals("text", XMLUtil.getElementTextContent(written, "child"));
		assertEquals("Zoë Ångström", XMLUtil.getElementTextContent(written, "name"));

		// Writing into a directory that does not exist is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> XMLUtil.documentToFile(doc, new File(dir, "missing/doc.xml")));
	}

	@Test
	void findsChildElements() throws Exception {
		// The root mixes <A> and <a>, a loose text node, and attributes, so that the case rules of
		// each lookup can be told apart.
		final Document doc = XMLUtil.stringToDocument("<r><A k='V'>1</A>text<a k='w'>2</a><b/></r>", false);
		final Element r = doc.getDocumentElement();
		// getChildElement ignores case and returns the first match, so "a" finds <A>.
		assertEquals("1", XMLUtil.getChildElement(r, "a").getTextContent());
		assertNull(XMLUtil.getChildElement(r, "z"));
		// Text nodes are skipped, giving 3 elements; asking for "a" counts both <A> and <a>.
		assertEquals(3, XMLUtil.getChildElements(r).length);
		assertEquals(2, XMLUtil.getChildElements(r, "a").length);
		// Attribute values are also compared ignoring case: "W" skips <A> with k='V' and matches
		// k='w' on <a>.
		assertEquals("2", XMLUtil.getChildElementWithAttributeValue(r, "a", "k", "W").getTextContent());
		assertNull(XMLUtil.getChildElementWithAttributeValue(r, "a", "k", "x"));
		// getChildren treats null as all elements and matches names case-sensitively, so "a" finds
		// only <a>.
		assertEquals(3, XMLUtil.getChildren(r, null).size());
		assertSame(XMLUtil.getChildElement(r, "b"), XMLUtil.getChildren(r, "b").get(0));
		assertEquals(1, XMLUtil.getChildren(r, "a").size());
		assertThrows(IllegalStateException.class, () -> XMLUtil.getElementTextContent(doc, "z"));
		assertThrows(NullArgumentException.class, () -> XMLUtil.getChildElements(null));
		// In this input, '.', '$' and '[' become '_' while ' ' and '/' become '-'; null yields the
		// string "null".
		assertEquals("a_b-c_d_e-f", XMLUtil.getValidName("a.b c$d[e/f"));
		assertEquals("null", XMLUtil.getValidName(null));
	}
}
