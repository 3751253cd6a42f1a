/*
 * Lets a subclass act as a SAX XMLReader that produces its own events: the subclass implements
 * parse(InputSource) and calls the ContentHandler methods of this same object, and each of those
 * forwards to the handler setContentHandler last stored, or does nothing while none is set.
 * Features and properties are kept in two maps with no checks, so any name is accepted. The DTD
 * handler, entity resolver and error handler are only stored and returned; nothing here calls
 * them. parse(String) wraps the system id in an InputSource and hands it to the abstract parse.
 */
package com.ibm.mm.xml.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An XMLReader that generates its document itself: subclasses implement parse(InputSource) and
 * send their events to this object, which passes them on to the content handler set on it.
 */
public abstract class XMLReaderBase implements XMLReader, ContentHandler {

	/**
	 * Read again on every event, so setting a handler mid-parse redirects the events that follow,
	 * and null drops them.
	 */
	private ContentHandler contentHandler;
	private DTDHandler dtdHandler;
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;
	/**
	 * Unknown feature names are never rejected; they are simply stored.
	 */
	private final Map<String, Boolean> features = new HashMap<String, Boolean>();
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public abstract void parse(InputSource input) throws SAXException, IOException;

	public void parse(String systemId) throws SAXException, IOException {
		parse(new InputSource(systemId));
	}

	/**
	 * A feature never set and one set to false both answer false, so the two cases cannot be told
	 * apart.
	 */
	public boolean getFeature(String name) {
		Boolean value = features.get(name);
		return value != null && value.booleanValue();
	}

	public void setFeature(String name, boolean value) {
		features.put(name, Boolean.valueOf(value));
	}

	/**
	 * Answers null for a property that was never set.
	 */
	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * The locator is forwarded only if a handler is already set when the subclass sends it; a
	 * handler set afterwards never receives it.
	 */
	public void setDocumentLocator(Locator locator) {
		if (contentHandler != null) {
			contentHandler.setDocumentLocator(locator);
		}
	}

	public void startDocument() throws SAXException {
		if (contentHandler != null) {
			contentHandler.startDocument();
		}
	}

	public void endDocument() throws SAXException {
		if (contentHandler != null) {
			contentHandler.endDocument();
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (contentHandler != null) {
			contentHandler.startPrefixMapping(prefix, uri);
		}
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (contentHandler != null) {
			contentHandler.endPrefixMapping(prefix);
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (contentHandler != null) {
			contentHandler.startElement(uri, localName, qName, atts);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (contentHandler != null) {
			contentHandler.endElement(uri, localName, qName);
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (contentHandler != null) {
			contentHandler.characters(ch, start, length);
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (contentHandler != null) {
			contentHandler.ignorableWhitespace(ch, start, length);
		}
	}

	public void processingInstruction(String target, String data) throws SAXException {
		if (contentHandler != null) {
			contentHandler.processingInstruction(target, data);
		}
	}

	public void skippedEntity(String name) throws SAXException {
		if (contentHandler != null) {
			contentHandler.skippedEntity(name);
		}
	}
}
