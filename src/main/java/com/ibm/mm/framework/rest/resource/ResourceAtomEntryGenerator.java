package com.ibm.mm.framework.rest.resource;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handlers that use the {@link ResourceModelFeed}
 * class to generate their content.  Generates ATOM entry SAX events and funnels
 * them to ATOM abstracted document builder.
 */
public interface ResourceAtomEntryGenerator
{
	public static final String COPYRIGHT =

		"Licensed Materials - Property of IBM, " +
		", " +
	    "(C) 5724-U69 " +
	    "Copyright IBM Corp. " +
	    "2008 " +
	    "" +
	    "- All Rights reserved. " +
	    "" +
	    "US Government Users Restricted Rights " +
	    "- Use, duplication or disclosure " +
	    "restricted by GSA ADP Schedule " +
	    "Contract with IBM Corp.";
	
	/**
	 * ResourceModelFeed calls this once per data source, between the feed header and endFeed,
	 * passing itself as contentHandler, so implementations should emit only entry events.
	 */
	public void generateResourceAtomEntries(InputSource inputSource, ContentHandler contentHandler) throws SAXException, IOException;
}
