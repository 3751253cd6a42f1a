package com.ibm.mashups.rest;

import java.net.URI;
import java.util.Date;
import java.util.Map;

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

	public Date getExpiration() {
		return null;
	}

	public Date getLastModified() {
		return null;
	}

	public Date getCreated() {
		return null;
	}

	public Map<String, String[]> getParameters() {
		return null;
	}

	public URI getURI() {
		return null;
	}

	public void dispose() {
		inputSource = null;
		xmlReader = null;
	}
}
