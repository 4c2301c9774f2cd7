package com.dorlera.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.serialize.BaseMarkupSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * Static utility methods for XML.
 *
 */
public class XMLUtil {
	
	/** Text returned for a null name. */
    private static final String NULL_STRING = "null";
    
	/** The JAXP schema language feature URI */
    private static final String SCHEMA_LANGUAGE_FEATURE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    
	/** The JAXP schema source feature URI */
    private static final String SCHEMA_SOURCE_FEATURE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
    
	/** Default error handler. */
    private static final ErrorHandler DEFAULT_ERROR_HANDLER = new ExceptionThrower();
    
	/** Default XML resource resolver. */
    private static final EntityResolver DEFAULT_RESOLVER = new HTTPToClassPathResolver();
    
	/** XML document builder. This is cached for convenience. */
    private static final DocumentBuilder BUILDER;
    
	/** XML document builder with DTD validation. This is cached for convenience. */
    private static final DocumentBuilder BUILDER_DTD;
    
	/** XML document builder with DTD validation and XInclude processing. This is cached for convenience. */
    private static final DocumentBuilder BUILDER_DTD_XI;
    
	/** XML document builder with XInclude processing. This is cached for convenience. */
    private static final DocumentBuilder BUILDER_XI;
    
	/** Problems occurred during static class initialization, if any. */
    private static final RuntimeException initializationException;
    
	/** XML document transformer. */
    private static final Transformer TRANSFORMER;
    
	/**
	 * Static initializer for the class.
	 * <p>
	 * A class initializer is invoked exactly once, at the time when the Java
	 * Virtual Machine is loading the class. Static variable initializations
	 * expressions and static initialization code blocks are executed in the
	 * order in which they appear in a class, top-to-bottom. The environment
	 * linking and loading a class is responsible for initializing its static
	 * fields.
	 * </p>
	 */
    static {
		// Local variable to hold exceptions encountered during initialization
        RuntimeException rex = null;
        try {
			/*
			 * One cached document builder for each combination of DTD
			 * validation and XInclude processing.
			 */
            BUILDER = makeDocumentBuilder(false, false, false, null);
            // Arguments are validate, useXmlSchema, xIncludeAware, schemas. None of the cached
            // builders uses schema validation, and only the DTD ones get the throwing error
            // handler.
            BUILDER_XI = makeDocumentBuilder(false, false, true, null);
            BUILDER_DTD = makeDocumentBuilder(true, false, false, null);
            BUILDER_DTD_XI = makeDocumentBuilder(true, false, true, null);
            
			// Identity transformer used to serialize documents
            TRANSFORMER = TransformerFactory.newInstance().newTransformer();
			
			// Prohibits an output method from including an XML declaration in
			// the serialization
            TRANSFORMER.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			
			// State to Indent the output
            TRANSFORMER.setOutputProperty(OutputKeys.INDENT, "yes");
        } catch (RuntimeException ex) {
            // Unchecked failures are recorded as they are and rethrown unchanged.
            rex = ex;
            throw ex;
        } catch (Exception ex) {
            // A static initializer cannot throw checked exceptions, so configuration failures such
            // as ParserConfigurationException are wrapped.
            rex = new RuntimeException(ex);
            throw rex;
        } finally {
            // Runs on every path, so the final field is assigned exactly once: null after a clean
            // start, otherwise the failure that was rethrown.
            initializationException = rex;
        }
    }
    
	/**
	 * Private constructor.
	 */
    private XMLUtil() {
        // Reached only through reflection; the class holds static methods only.
        throw new AssertionError();
    }
    
	/**
	 * Check that static initialization succeeded.
	 * @throws AssertionError if static initialization failed.
	 */
    private static void checkInitialized() {
        if (initializationException != null) {
            throw (AssertionError) new AssertionError("Class static initializations failed.").initCause(initializationException);
        }
    }
    
	/**
	 * Stores an XML document in a file.
	 * @param document
	 *            the document to store.
	 * @param file
	 *            the target file.
	 * @exception IllegalArgumentException
	 *                if document or file is null, or if the file is
	 *                inaccessible.
	 * @exception TransformerException
	 *                if the operation failed.
	 */
    public static synchronized void documentToFile(Document document, File file) throws TransformerException {
        // The cached builders and TRANSFORMER are shared mutable state, so every method using them
        // is synchronized on the class. Methods that build their own parser or serializer are not.
        checkInitialized();
        if (document == null) {
            throw new IllegalArgumentException("Null: document");
        }
        if (file == null) {
            throw new IllegalArgumentException("Null: file");
        }
        
		// Create an output stream to write to a buffer
        OutputStream os = null;
        try {
            // Creates the file or truncates an existing one. A directory, a missing parent
            // directory or a denied path ends in FileNotFoundException.
            os = new BufferedOutputStream(new FileOutputStream(file));
			// Serialize the document to the file using the shared transformer
            TRANSFORMER.transform(new DOMSource(document), new StreamResult(os));
        } catch (FileNotFoundException ex) {
            throw new IllegalArgumentException("File path is not valid: " + file.getAbsolutePath(), ex);
        } catch (IOException ex) {
            throw new IllegalStateException("Could not close file " + file.getAbsolutePath(), ex);
        } finally {
            if (os != null) {
                try {
                    // Flush before close so buffered bytes reach the file. An exception thrown
                    // from this finally block replaces any exception from the try block.
                    os.flush();
                    os.close();
                } catch (IOException ex) {
                    throw new IllegalStateException("Failed to close file " + file.getAbsolutePath(), ex);
                }
            }
        }
    }

    /**
     * Gets XML string of a XML document.
     * 
     * @param document
     *            the document to serialize.
     * @return the serialized document.
     * @throws TransformerException
     *             if the operation failed.
     */
    public static synchronized String documentToString(Document document) throws TransformerException {
        checkInitialized();
        if (document == null) {
            throw new IllegalArgumentException("No document.");
        }
        
		// Collect the serialized output in memory
        Writer stringWriter = new StringWriter();
        // Output follows the TRANSFORMER settings: indented and without an XML declaration.
        TRANSFORMER.transform(new DOMSource(document), new StreamResult(stringWriter));
        return stringWriter.toString();
    }
    
	/**
	 * Method which writes/serializes a DOM Element to an XML file.
	 *
	 * @param outFile
	 *            local file
	 * @param element
	 *            element to write
	 */
    public static void DOMToXML(File outFile, Element element) {
        // validate
        if (outFile == null) {
            throw new IllegalArgumentException("No target file.");
        }
        if (element == null) {
            throw new IllegalArgumentException("No element.");
        }
        
		// write the XML file
        try (FileWriter writer = new FileWriter(outFile, StandardCharsets.UTF_8)) {
			// Define the output file format
            OutputFormat format = new OutputFormat();
            // Lines are wrapped at 80 characters.
            format.setLineWidth(80);
            format.setIndenting(true);
			// returns a base markup serializer
            BaseMarkupSerializer ser = new XMLSerializer(writer, format);
            ser.serialize(element);
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString(), ex);
        }
    }
    
	/**
	 * Extracts attribute value.
	 */
    public static String extractAttribute(NamedNodeMap atts, String name) {
		// getNamedItem() method returns a specified node
		// this retrieves value as a node
        Node modName = atts.getNamedItem(name);
        // Null when the attribute is absent. The map itself must not be null.
        return modName == null ? null : modName.getNodeValue();
    }
    
	/**
	 * Reads an XML file to a document.
	 * @param xmlFile
	 *            the file to read.
	 * @param enableValidation
	 *            true to use DTD validation.
	 * @param allowXInclude
	 *            if true, enables XInclude processing.
	 * @return a document object representing the parsed file.
	 * @exception IOException
	 *                if input processing failed.
	 */
    public static synchronized Document fileToDocument(File xmlFile, boolean enableValidation, boolean allowXInclude) throws IOException {
        checkInitialized();
        if (xmlFile == null) {
            throw new IllegalArgumentException("No input file.");
        }
        try {
			// The SAX InputSource() interface provides information about one or more input source
            InputSource source = new InputSource(new FileInputStream(xmlFile));
            // The system id gives relative references, such as a DTD path or an XInclude href, a
            // base to resolve against the file's location.
            source.setSystemId(xmlFile.toURI().toString());
            DocumentBuilder builder;
			// pick the cached builder matching the requested options
            if (enableValidation) {
                builder = allowXInclude ? BUILDER_DTD_XI : BUILDER_DTD;
            } else {
                builder = allowXInclude ? BUILDER_XI : BUILDER;
            }
            return builder.parse(source);
		//throws a repectived exception if parsing error occurs
        } catch (SAXException ex) {
            // Parse failures become unchecked. A missing or unreadable file still surfaces as
            // IOException.
            throw new IllegalStateException("Parsing XML failed.", ex);
        }
    }
	
    /**
	 * Reads an XML file to a document. The document is validated with an XML
	 * schema.
	 * @param xmlFile
	 *            the file to read.
	 * @param schemas
	 *            an array of references to the XML Schema files to create the
	 *            schema with.
	 * @param allowXInclude
	 *            if true, enables XInclude processing.
	 * @return a document object representing the parsed file.
	 * @exception IOException
	 *                if input processing failed.
	 */
    public static Document fileToDocument(File xmlFile, Object[] schemas, boolean allowXInclude) throws IOException {
        checkInitialized();
        // validate
        if (xmlFile == null) {
            throw new IllegalArgumentException("No input file.");
        }

		// Read input from a file. Use XML schema validation
        try {
			// create a new builder
            DocumentBuilder parser = makeDocumentBuilder(true, true, allowXInclude, schemas);
			// parse input
            return parser.parse(xmlFile);
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException("Failed to configure parser.", ex);
        } catch (SAXParseException ex) {
            // Must come before the SAXException catch because it is a subclass. Line and column
            // are -1 when the parser does not know the position.
            throw new IllegalStateException(String.format("Parse of \"%s\" failed at line %d column %d.", xmlFile,
					ex.getLineNumber(), ex.getColumnNumber()), ex);
        } catch (SAXException ex) {
            throw new IllegalStateException("Parsing XML failed.", ex);
        }
    }
	
    /**
	 * Retrieves a child element of an element. If the element has multiple
	 * children with the same name, only the first one will be found.
	 * @param parent
	 *            the parent element.
	 * @param childName
	 *            the child element name to look for.
	 * @return the found element, or null if not found.
	 * @exception IllegalArgumentException
	 *                if parent is null.
	 */
    public static Element getChildElement(Node parent, String childName) {
        if (parent == null) {
            throw new IllegalArgumentException("No parent node.");
        }
        
        NodeList children = parent.getChildNodes();
        int limit = children.getLength();
		// should run for each child
        for (int i = 0; i < limit; i++) {
            Node child = children.item(i);
			// only element nodes whose name matches, ignoring case
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(childName)) {
                return (Element) child;
            }
        }
        return null;
    }
    
    /**
     * Retrieves the child elements of an element.
     * 
     * @param parent
     *            the parent element.
     * @return the child elements.
     * @exception NullPointerException
     *                if parentElement is null.
     */
    public static Element[] getChildElements(Node parent) {
        // validate
        Validator.notNull("parentElement", parent);
        
        NodeList children = parent.getChildNodes();
        // The total child count is an upper bound on the number of elements.
        List<Element> result = new ArrayList<Element>(children.getLength());
        int limit = children.getLength();
        for (int i = 0; i < limit; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) child);
            }
        }
        
        return result.toArray(new Element[result.size()]);
    }
    
    /**
     * Retrieves child elements of an element for a specified name.
     * 
     * @param parent
     *            the parent element.
     * @param childName
     *            the child element name to look for.
     * @return the child elements.
     * @exception IllegalArgumentException
     *                if parent is null.
     */
    public static Element[] getChildElements(Node parent, String childName) {
        Validator.notNull("parentElement", parent);
        NodeList children = parent.getChildNodes();
        List<Element> result = new ArrayList<Element>(10);
        int limit = children.getLength();
        for (int i = 0; i < limit; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(childName)) {
                result.add((Element) child);
            }
        }
        
        return result.toArray(new Element[result.size()]);
    }
    
    /**
     * Retrieves the child element with an attribute value.
     * 
     * @param parent
     *            the parent element.
     * @param childName
     *            the child element name to look for.
     * @param key
     *            the attribute name.
     * @param value
     *            the attribute value.
     * @return the element or null if none was found.
     * @exception IllegalArgumentException
     *                if parent or attributeName is null.
     */
    public static Element getChildElementWithAttributeValue(Node parent, String childName, String key, String value) {
        Validator.notNull("parent", parent);
        Validator.notNull("key", key);
        NodeList children = parent.getChildNodes();
        int limit = children.getLength();
        for (int i = 0; i < limit; i++) {
            Node child = children.item(i);
            // special case: for the Element node, looks is attribute is present
            // and has that value to match
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(childName)) {
                Element ce = (Element) child;
                // hasAttribute is needed because getAttribute returns "" for a missing attribute,
                // and an empty value would otherwise match elements without it. The value is
                // compared ignoring case, and a null value never matches.
                if (ce.hasAttribute(key) && ce.getAttribute(key).equalsIgnoreCase(value)) {
                    return ce;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Collect an element's children of a given name. Or collect all child
     * elements if name is null.
     * 
     * @param parent
     *            the parent element.
     * @param childName
     *            the expected name of the children, or null to collect all
     *            child elements.
     * @return the collected children.
     * @exception IllegalStateException
     *                if parent is null.
     */
    public static List<Node> getChildren(Node parent, String childName) {
        Validator.notNull("parent", parent);
        NodeList children = parent.getChildNodes();
        List<Node> result = new ArrayList<Node>(children.getLength());
        int limit = children.getLength();
        for (int i = 0; i < limit; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // Unlike the other lookups, this comparison is case-sensitive. A null childName
                // keeps every element child.
                if (childName != null && !childName.equals(child.getNodeName())) {
                    continue;
                }
                
                result.add(child);
            }
        }
        
        return result;
    }
    
    /**
     * Gets text content of an element.
     * 
     * @param doc
     *            the document.
     * @param name
     *            the element name to get text content for.
     * @return text value of the element.
     * @exception IllegalStateException
     *                if name is ambiguous or undefined.
     * @exception NullPointerException
     *                if doc or name is null.
     */
    public static String getElementTextContent(Document doc, String name) {
        // validate
        Validator.notNull("doc", doc);
        Validator.notNull("name", name);
        
        NodeList nodeList = doc.getElementsByTagName(name);
        // The name must occur exactly once anywhere in the document, at any depth. Both zero and
        // two matches throw.
        if (nodeList.getLength() != 1) {
            throw new IllegalStateException("Ambiguous or unknown name: " + name);
        }
        
        Node node = nodeList.item(0);
        // Returns the concatenated text of all descendants, not only direct text children.
        return node.getTextContent();
    }
    
    /**
	 * Makes an XML-safe identifier of a generic name. The operation is
	 * deterministic, i.e., the same input strings always produce the same
	 * output.
	 * <p>
	 * Replace operations
	 * <ul>
	 * <li>dot => underscore
	 * <li>space => hyphen
	 * <li>doller => underscore
	 * <li>left square bracket => underscore
	 * <li>slash => hyphen
	 * </ul>
	 * </p>
	 * @param name
	 *            the name to convert, or null.
	 * @return the identifier, or "null" if name was null.
	 */
    public static String getValidName(String name) {
        // Example: "a.b c/d$e[0]" becomes "a_b-c-d_e_0]". The closing bracket is kept, and
        // different inputs can collide, since "a.b" and "a_b" both give "a_b".
        return name == null ? NULL_STRING : name.replace('.', '_').replace(' ', '-').replace('$', '_').replace('[', '_')
				.replace('/', '-');
    }
	
	/**
	 * Reads a stream to a document.
	 * @param stream
	 *            the stream to read.
	 * @param validate
	 *            if true the content is validated agains a DTD, which should be
	 *            part of the content.
	 * @return a document object representing the parsed input, never null.
	 * @exception IOException
	 *                if input processing failed.
	 * @exception SAXException
	 *                if parsing failed.
	 */
    public static synchronized Document inputStreamToDocument(InputStream stream, boolean validate) throws IOException, SAXException {
        checkInitialized();
        
        // validate
        if (stream == null) {
            throw new IllegalArgumentException("No stream.");
        }
		
        // No system id is given here, unlike fileToDocument.
        return (validate ? BUILDER_DTD : BUILDER).parse(stream);
    }
    
	/**
	 * Creates a document builder.
	 * @param validate
	 *            true to enable automatic DTD or XML Schema validation, false
	 *            to disable validation.
	 * @param useXmlSchema
	 *            if validate is true, set this to true to request
	 *            schema-language based validation, or if false, DTD validation.
	 * @param xIncludeAware
	 *            true to enable XInclude tags.
	 * @param schemas
	 *            reference to XML schemas, or null.
	 * @return a document builder.
	 * @exception ParserConfigurationException
	 *                failed to create a new XML parser.
	 * @see SCHEMA_LANGUAGE_FEATURE
	 * @see SCHEMA_SOURCE_FEATURE
	 */
    private static DocumentBuilder makeDocumentBuilder(boolean validate, boolean useXmlSchema, boolean xIncludeAware,
            Object[] schemas) throws ParserConfigurationException {
// create an empty parser
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        factory.setValidating(validate);
        factory.setXIncludeAware(xIncludeAware);
        factory.setNamespaceAware(true);	// allows us to parse namaspaces
        
        if (useXmlSchema) {
// if use a schema is set to true
            factory.setAttribute(SCHEMA_LANGUAGE_FEATURE, XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // A null or empty schema array sets only the language. Which schema applies is then
            // left to the parser and the document.
            if (schemas != null && schemas.length > 0) {
                factory.setAttribute(SCHEMA_SOURCE_FEATURE, schemas);
            }
        }
        
		// Entities are resolved through the shared resolver; validating
		// builders rethrow every reported problem.
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Every builder resolves external entities through the shared resolver, whether it
        // validates or not.
        builder.setEntityResolver(DEFAULT_RESOLVER);
        if (validate) {
            // Non-validating builders keep the parser's default error handler.
            builder.setErrorHandler(DEFAULT_ERROR_HANDLER);
        }
        return builder;
    }
    
	/**
	 * Creates a new document with a null document element. Use other creating
	 * methods to complete the document.
	 * @return a new XML document.
	 */
    public static synchronized Document newDocument() {
        checkInitialized();
        
		// Create a new DOM Document object
        return BUILDER.newDocument();
    }
    
	/**
	 * Reads a string to a document.
	 * @param s
	 *            the string to read as XML.
	 * @param validate
	 *            true if the XML document string has a DTD and should be
	 *            validated.
	 * @return a document object representing the parsed input, never null.
	 * @exception IOException
	 *                if input processing failed.
	 * @exception SAXException
	 *                if parsing failed.
	 */
    public static synchronized Document stringToDocument(String s, boolean validate) throws IOException, SAXException {
        checkInitialized();
		
        // validate
        if (s == null) {
            throw new IllegalArgumentException("No input.");
        }
        // An empty string is rejected here rather than being passed to the parser.
        if (s.length() == 0) {
            throw new IllegalArgumentException("Empty input string.");
        }
		
        // The input is parsed without a system id.
        return (validate ? BUILDER_DTD : BUILDER).parse(new InputSource(new StringReader(s)));
    }
    
	/**
	 * Custom SAX error handler that throws all original exceptions and not
	 * log-n-ignore as the default implementation.
	 */
    private static class ExceptionThrower implements ErrorHandler {
        /**
         * Handles a non-fatal error.
         * 
         * @param exception
         *            the encountered exception.
         * @throws SAXException
         *             to propagate the exception.
         */
        @Override
        public void error(SAXParseException exception) throws SAXException {
            // Every reported problem aborts the parse, so a validation error in the DTD builders
            // stops parsing instead of being reported and passed over.
            throw exception;
        }
		
        /**
         * Handles a fatal error.
         * 
         * @param exception
         *            the encountered exception.
         * @throws SAXException
         *             to propagate the exception.
         */
        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
        }
		
        /**
         * Handles a warning.
         * 
         * @param exception
         *            the encountered exception.
         * @throws SAXException
         *             to propagate the exception.
         */
        @Override
        public void warning(SAXParseException exception) throws SAXException {
            // Warnings are thrown too, so even a warning ends the parse.
            throw exception;
        }
    }
}
