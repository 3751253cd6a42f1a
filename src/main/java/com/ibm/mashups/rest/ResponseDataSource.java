package com.ibm.mashups.rest;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The Atom answer of a sink: the feed that the given reader makes of the given input source.
 */
public class ResponseDataSource extends AbstractXmlDataSource {

	private InputSource inputSource;
	private XMLReader xmlReader;

	public void setInputSource(InputSource inputSource) {
		this.inputSource = inputSource;
	}

	public void setXmlReader(XMLReader xmlReader) {
		this.xmlReader = xmlReader;
	}

	public InputSource getInputSource() {
		return inputSource;
	}

	public XMLReader getXmlReader() {
		return xmlReader;
	}

	public String getContentType() {
		return "application/atom+xml";
	}

	public void dispose() {
		inputSource = null;
		xmlReader = null;
	}
}
