package com.ibm.mashups.rest;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A data source whose content is the XML that its reader produces from its input source.
 */
public abstract class AbstractXmlDataSource implements DataSource {

	public abstract InputSource getInputSource() throws IOException;

	public abstract XMLReader getXmlReader() throws IOException;

	public String getCacheDirective() {
		return null;
	}
}
