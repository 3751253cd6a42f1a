package com.ibm.mashups.atom;

import org.xml.sax.SAXException;

/**
 * Makes readers and writers of Atom documents.
 */
public interface AtomXMLReaderFactory {

	AtomXMLReader createAtomXMLReader() throws SAXException;

	DefaultAtomContentHandler createAtomContentHandler() throws SAXException;
}
