package com.ibm.mashups.atom;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Writes an Atom 1.0 document as SAX events to the content handler set on it.
 */
public interface DefaultAtomContentHandler {

	void setContentHandler(ContentHandler handler);

	void startDocument() throws SAXException;

	void endDocument() throws SAXException;

	void startPrefixMapping(String prefix, String uri) throws SAXException;

	void endPrefixMapping(String prefix) throws SAXException;

	void startFeed() throws SAXException;

	void endFeed() throws SAXException;

	void startEntry() throws SAXException;

	void endEntry() throws SAXException;

	void atomTitle(String title) throws SAXException;

	void atomSummary(String summary) throws SAXException;

	void atomId(String id) throws SAXException;

	void atomUpdated(long time) throws SAXException;

	void atomUpdated(Date date) throws SAXException;

	/**
	 * Writes an atom:link; null arguments leave their attribute out.
	 */
	void atomLink(String href, String rel, String type, String hreflang, String title, String length) throws SAXException;

	/**
	 * Opens an atom:link with the given attributes and the extra ones; endLink closes it.
	 */
	void startLink(String href, String rel, String type, String hreflang, String title, String length, Attributes extra) throws SAXException;

	void endLink() throws SAXException;

	void startContent(String type, String src) throws SAXException;

	void endContent() throws SAXException;

	void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

	void endElement(String uri, String localName, String qName) throws SAXException;

	void text(String text) throws SAXException;
}
