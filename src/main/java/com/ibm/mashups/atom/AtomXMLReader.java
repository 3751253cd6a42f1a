package com.ibm.mashups.atom;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses Atom documents into the SAX events of the content handler set on it.
 */
public interface AtomXMLReader {

	void setContentHandler(ContentHandler handler);

	void parse(InputSource input) throws SAXException, IOException;
}
