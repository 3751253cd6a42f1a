/*
 * Produces an Atom feed for one resource as SAX events, acting as an XML reader whose parse call
 * drives a DefaultAtomContentHandler wired to emit into this reader. parse writes the feed header
 * from the request URL and the source id, lets each data source's reader append its entries, then
 * closes the feed. Entry generators receive this reader directly, so their events land between the
 * header and footer that atomHandler writes.
 */
package com.ibm.mm.framework.rest.resource;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResourceModelFeed extends XMLReaderBase
{
    private static final String COPYRIGHT=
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
    
    protected final DefaultAtomContentHandler atomHandler;

    private static final String RESOURCE_FEED_TITLE="IBM Lotus Mashups Resource Feed";
    
	public ResourceModelFeed(AtomXMLReaderFactory atomFactory) throws SAXException, IOException
	{
		atomHandler = atomFactory.createAtomContentHandler();
	}

	public void parse(InputSource inputSource) throws SAXException, IOException
	{
		// The assert runs only with assertions enabled; otherwise any other input source fails at
		// the cast with ClassCastException.
		assert inputSource instanceof ResourceInputSource;
		ResourceInputSource source = (ResourceInputSource) inputSource;

		// This must come before startFeed, because every header event flows through atomHandler
		// into this reader.
		atomHandler.setContentHandler(this);
		startFeed(source);
		generateAtomEntries(source);
		endFeed(source);
    }

    private void startFeed(ResourceInputSource source) throws SAXException
    {
        HttpServletRequest request = source.getHttpRequest();
        // the full request URL
        String uri = request.getRequestURL().toString();

        String id = source.getId();
		// getRequestURL excludes any incoming query string. The added uri has the form
		// Utils.getTargetNode parses: resource:id:abc splits into resource, id, abc, and since the
		// second part is id, it returns abc.
		uri += "?uri=resource:id:"+id;

        // start feed output
        atomHandler.startDocument();

        // add the various namespaces
        atomHandler.startPrefixMapping("resource", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/resource-model");
        atomHandler.startPrefixMapping("nm", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/navigation-model");
        atomHandler.startPrefixMapping("fragment", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/fragment-model");
        atomHandler.startPrefixMapping("xhtml", "http://www.w3.org/1999/xhtml");
        atomHandler.startPrefixMapping("app", "http://www.w3.org/2007/app");
        atomHandler.startPrefixMapping("thr", "http://purl.org/syndication/thread/1.0");
        atomHandler.startPrefixMapping("model", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements");
        atomHandler.startPrefixMapping("xsi", "http://www.w3.org/2001/XMLSchema-instance");

        // start the actual feed
        atomHandler.startFeed();
        atomHandler.atomTitle(RESOURCE_FEED_TITLE);
        atomHandler.atomLink(uri, "self", "application/atom+xml", null, null, null);

        // feed <updated> timestamp
        long now = System.currentTimeMillis();
        // The timestamp is taken when the feed is generated, so each request reports a fresh
        // updated value.
        atomHandler.atomUpdated(now);

        // feed <id> element
        atomHandler.atomId("resource:id:"+source.getId());
    }

    private void endFeed(ResourceInputSource source) throws SAXException
    {
        // Closes the feed and then the document, the reverse of the order in startFeed.
        atomHandler.endFeed();
        atomHandler.endDocument();
    }

    private void generateAtomEntries(ResourceInputSource source) throws SAXException, IOException
    {
        for(Iterator<AbstractXmlDataSource> i = source.getXmlDataSourceIterator(); i.hasNext(); )
        {
            AbstractXmlDataSource xmlDataSource = i.next();
            // The cast requires each data source's reader to implement ResourceAtomEntryGenerator;
            // any other reader throws ClassCastException.
            ResourceAtomEntryGenerator generator = (ResourceAtomEntryGenerator) xmlDataSource.getXmlReader();

            // Entries go straight to this reader rather than through atomHandler.
            generator.generateResourceAtomEntries(xmlDataSource.getInputSource(), this);
        }
    }
}
