package com.ibm.mashups.rest;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * A data sink that parses an XML request body.
 */
public abstract class AbstractXmlDataSink implements DataSink {

	/**
	 * Parses the body and returns the source to answer with, or null.
	 */
	public abstract DataSource parse(Source source, String contentType) throws TransformerException, SAXException, IOException;

	/**
	 * Parses a body that is not XML; this parses it as XML all the same. Sinks that take raw
	 * bodies override it.
	 */
	public DataSource parse(InputStream in, String contentType) throws TransformerException, SAXException, IOException {
		return parse(new StreamSource(in), contentType);
	}
}
