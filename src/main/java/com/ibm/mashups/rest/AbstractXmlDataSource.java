package com.ibm.mashups.rest;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A data source whose content is the XML that its reader produces from its input source. By
 * default it has no expiration, dates, parameters or URI, and nothing to dispose of.
 */
public abstract class AbstractXmlDataSource implements DataSource {

	public abstract InputSource getInputSource() throws IOException;

	public abstract XMLReader getXmlReader() throws IOException;

	public String getCacheDirective() {
		return null;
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

	public URI getURI() throws URISyntaxException {
		return null;
	}

	public void dispose() {
	}
}
