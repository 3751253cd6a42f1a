package com.ibm.mm.framework.rest.catalog.category;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mm.framework.rest.LocaleUtil;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.Constants;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Emits the catalog category ATOM xml stream.
 */
public class CatalogCategoryModelFeed extends XMLReaderBase {

	// Copyright statement
	@SuppressWarnings("unused")
	private final static String COPYRIGHT =
		"Licensed Materials - Property of Northwind, " +
		"" + ", (C) 5724-U69 Copyright Northwind 2008 " +
		"- All Rights reserved. US Government Users Restricted Rights " +
		"- Use, duplication or disclosure restricted by GSA ADP " +
		"Schedule Contract with Northwind.";
	
	private final static String EMPTY = "";
	private static final String FEED_TITLE =
	    "Northwind Lotus Mashups Catalog Category Feed";

	//CatalogCategory uri strings used to formulate ATOM URI
	private static final String CAT_SERVICE_URL_INFIX = "?uri=catalog:id:";
	/**
	 * Appended to the request URL, followed by the node id, to build the "related" link to a
	 * category's entries.
	 */
	private static final String ENTRY_LINK_PREFIX =     "?uri=catalog:collection@id:";	

	/**
	 * Entry ids are this prefix plus the node identifier, e.g. node "abc" gets id
	 * "catalog:id:abc".
	 */
	private static final String atomIdPrefix = "catalog:id:";
	
	/**
	 * One attribute set is reused for every related link and cleared before each. One instance
	 * must therefore not run two parses at once.
	 */
	protected final AttributesImpl attributes = new AttributesImpl();

	protected final DefaultAtomContentHandler atomHandler;

	/**
	 * Create an instance of the XMLReader by obtaining the AtomContentHandler
	 * that the feed events are sent to.
	 * 
	 * @throws SAXException on problems creating an Atom Content Handler.
	 */
	public CatalogCategoryModelFeed(AtomXMLReaderFactory atomxmlreaderfactory) throws SAXException {
		atomHandler = atomxmlreaderfactory.createAtomContentHandler();
	}

	/**
	 * Parse the passed in input source. We will emit an ATOM feed containing
	 * entries for each of the nodes located within the CatalogCategoryInputSource object.
	 * 
	 * @param source the input source object.
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputSource source) throws SAXException, IOException {
		assert atomHandler != null;
		// With assertions off, a different source type fails at the cast below with a
		// ClassCastException.
		assert source instanceof CatalogCategoryInputSource;

		// break out the source object
		CatalogCategoryInputSource catalogCategorySource = (CatalogCategoryInputSource) source;

		// The handler sends its SAX events back to this reader's content handler. It must be set
		// before startFeed emits anything.
		atomHandler.setContentHandler(this);
		// Start the feed
		startFeed(catalogCategorySource);

		// add nodes to the feed
		generateAtomEntries(catalogCategorySource);

		// Close the feed
		endFeed(catalogCategorySource);
	}

	/**
	 * Starts the Atom feed.
	 * 
	 * @param catalogCategorySource the input source holding the request uri.
	 * @throws SAXException 
	 */
	private void startFeed(CatalogCategoryInputSource catalogCategorySource)
			throws SAXException {
	
		String requestURL=catalogCategorySource.getRequest().getRequestURL().toString();
		
		final String uri =catalogCategorySource.getUri();
				
		atomHandler.startDocument();

		final String ns_app = "http://www.w3.org/2007/app";
		final String ns_model = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements";
		final String ns_base = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base";
		final String ns_tr = "http://purl.org/syndication/thread/1.0";
		final String ns_catalog = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/catalog-model";
		
		// Every prefix opened here is closed in endFeed. Adding a namespace means adding it in
		// both places.
		atomHandler.startPrefixMapping("catalog", ns_catalog);
		atomHandler.startPrefixMapping("app", ns_app);
		atomHandler.startPrefixMapping("thr", ns_tr);
		atomHandler.startPrefixMapping("model", ns_model);
		atomHandler.startPrefixMapping("base", ns_base);

		atomHandler.startFeed();

		// Required ATOM elements  
		atomHandler.atomTitle(FEED_TITLE);
		// The feed id is the request's uri parameter as a string.
		atomHandler.atomId(uri);
		atomHandler.atomUpdated(System.currentTimeMillis());
	}

	/**
	 * Ends the feed.
	 * 
	 * @throws SAXException
	 */
	private void endFeed(CatalogCategoryInputSource catalogCategorySource) throws SAXException {
		// End events mirror startFeed in reverse: the feed is closed before the prefixes are
		// released, and the document is closed last.
		atomHandler.endFeed();
		atomHandler.endPrefixMapping("catalog");
		atomHandler.endPrefixMapping("app");
		atomHandler.endPrefixMapping("thr");
		atomHandler.endPrefixMapping("model");
		atomHandler.endPrefixMapping("base");
		atomHandler.endDocument();
	}

	/**
	 * Writes an entry for each node of the requested page. Each entry carries
	 * the "atomXXXX" data mandated by the ATOM specification (id, title,
	 * summary, updated date), the category content and its links.
	 * 
	 * @param catalogCategorySource the input source holding the nodes to write
	 * @throws SAXException errors from atomHandler
	 */
	private void generateAtomEntries(CatalogCategoryInputSource catalogCategorySource)
			throws SAXException {
		String nodeId;

		List nodes = catalogCategorySource.getNodes();		
		
	    int startIndex = catalogCategorySource.getStart();
	    int pageSize = catalogCategorySource.getNum();
		    
	    Locale curLocale;
	    
		int i = 0;
		// i is the node's index in the full list and counts skipped nodes too. For example, start
		// 10 and num 5 write only indexes 10 to 14.
		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			CatalogCategoryNode node = (CatalogCategoryNode) iterator.next();

			// skip nodes outside the requested page; a page size of 0 means no limit
			if ((i < startIndex) || ((pageSize > 0) && (i >= startIndex + pageSize))) {
				i++;
				continue;
			}
			
			// Start the entry
			atomHandler.startEntry();

			// Set the entry id
			nodeId = node.getObjectID().getIdentifier();			
			
			// now set the atom entry id to the node identifier
			atomHandler.atomId(atomIdPrefix + nodeId);			

			// see if a title/description exists for this locale
			curLocale = catalogCategorySource.getLocale();			   			
			
			// Set the entry title and summary
			String title = null;
			String summary = null;

			// A missing title or description becomes an empty string, so the Atom title and
			// summary elements are always written.
			if (node.getTitle(curLocale) != null)
				title = node.getTitle(curLocale);
			else
				title = "";
			if (node.getDescription(curLocale) != null)
				summary = node.getDescription(curLocale);
			else
				summary = "";
			
			atomHandler.atomTitle(title);
			atomHandler.atomSummary(summary);

			// Update date if we have one, otherwise use current time
			if (node.getLastModified() != null)
				atomHandler.atomUpdated(node.getLastModified());
			else
				atomHandler.atomUpdated(System.currentTimeMillis());

			// fill in the content of this entry with the category object
			atomHandler.startContent("application/xml", null);
			atomHandler.startElement(
					"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
					"catalog-category",
					"model:catalog-category",
					Constants.NULL_ATTRS);
			{

				// Now add the title and description to the element.
				LocaleUtil.addTitleAndDescription(node, atomHandler);
			}
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
					"catalog-category",
					"model:catalog-category");
			atomHandler.endContent();

			// Now the links
			
			String requestURL=catalogCategorySource.getRequest().getRequestURL().toString();

			// The self and edit links share this URL: request URL + "?uri=catalog:id:" + node id.
			final String url_prefix = requestURL + CAT_SERVICE_URL_INFIX
            + node.getObjectID().getIdentifier();

		   atomHandler.atomLink( url_prefix, 
							  "self",
							  "application/atom+xml", null, null, null );
			
			atomHandler.atomLink( url_prefix, 
							  "edit",
							  "application/atom+xml", null, null, null );

			
			final String related_url = requestURL
            + ENTRY_LINK_PREFIX
            + node.getObjectID().getIdentifier();
			
			// Clearing first stops the previous entry's attribute from being emitted twice.
			attributes.clear();
			attributes.addAttribute( "model:rel", "entries" );
			
			atomHandler.startLink( related_url, 
						  "related",
						  "application/atom+xml", null, null, null, attributes );
			atomHandler.endLink();
			
			// Close the entry
			atomHandler.endEntry();
	        // Written nodes also advance the index, so the page bound check stays aligned with
	        // list positions.
	        i++;		    
		}
	}
}
