package com.ibm.mm.framework.rest.catalog.category;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.catalog.CatalogXmlDataSource;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;
import com.ibm.mm.framework.rest.catalog.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * CatalogCategory data source for the ATOM writer
 */
public class CatalogCategoryXmlDataSource extends AbstractXmlDataSource {

	// Copyright statement
	@SuppressWarnings("unused")
	private final static String COPYRIGHT =
	    "Licensed Materials - Property of Northwind, " +
	    "" + ", (C) 5724-U69 Copyright Northwind 2008 " +
	    "- All Rights reserved. US Government Users Restricted Rights " +
	    "- Use, duplication or disclosure restricted by GSA ADP " +
	    "Schedule Contract with Northwind.";
	private static final String CATALOG_COLLECTION =
	    "catalog:collection";

	/**
	 * Static and created lazily by the first constructor. Every instance then compares request
	 * URIs against this same value.
	 */
	protected static URI COLLECTION_URI = null;

	// catalogCategory model provider
	protected final CatalogCategoryModelProvider iCatalogModelProvider;

	protected final CatalogCategoryInputSource iCatalogInputSource;
	
	/**
	 * The reader and the input source are built once and handed out for every request. reset
	 * refills the input source, so an instance serves one request at a time.
	 */
	protected final XMLReader iCatalogXmlReader;

	private URI uri;

	protected IdentificationService idService;
	
	/**
	 * XML Source for catalogCategory services, emitting an ATOM feed.
	 */
	public CatalogCategoryXmlDataSource(CatalogCategoryModelProvider iCatalogModelProvider, AtomXMLReaderFactory atomFactory) throws SAXException {
		if (COLLECTION_URI == null) {
			try {
				// The string is a fixed literal, so a syntax error is not expected. It is rethrown
				// unchecked so the constructor need not declare it.
				COLLECTION_URI = new URI(CATALOG_COLLECTION);
			} catch (URISyntaxException e) {
				throw new IllegalStateException(e);
			}
		}
		this.iCatalogModelProvider = iCatalogModelProvider;
		iCatalogInputSource = new CatalogCategoryInputSource();
		//Set up for ATOM XML feed
		iCatalogXmlReader = new CatalogCategoryModelFeed(atomFactory);
	}

	/**
	 * 
	 * @see com.ibm.mashups.rest.AbstractXmlDataSource#getInputSource()
	 */
	@Override
	public InputSource getInputSource() throws IOException {
		return iCatalogInputSource;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractXmlDataSource#getXmlReader()
	 */
	@Override
	public XMLReader getXmlReader() throws IOException {
		return iCatalogXmlReader;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getContentType()
	 */
	public String getContentType() {
		return ("application/atom+xml");
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getExpiration()
	 */
	public Date getExpiration() {
		return null;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getParameters()
	 */
	public Map<String, String[]> getParameters() {
		return null;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getURI()
	 */
	public URI getURI() throws URISyntaxException {
		return uri;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getCreated()
	 */
	public Date getCreated() {
		return (new Date());
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#getLastModified()
	 */
	public Date getLastModified() {
		return (new Date());
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Returns an identification service.
	 * 
	 * @return an identification service
	 */
	private IdentificationService getService() {
		// Fetched on first use only. Only the single-node path needs it.
		if (idService == null)
			idService = Activator.getIdentificationService();
		return idService;
	}

	/**
	 * @see com.ibm.mashups.rest.AbstractDataSource#reset(Context)
	 */
	public void reset(Context context) 
		throws CatalogRESTMalformedUrlException, URISyntaxException, ObjectNotFoundException {

		CatalogCategoryModel model;
		CatalogCategoryNode node;
		List nodes;
	    Locale locale;

		uri = context.getURIFromParameter();
		// The input source is cleared before it is refilled, so nothing from the previous request
		// survives, including nodes, paging and request.
		iCatalogInputSource.reset();
		String[] idTypeID = Utils.getTargetCatalog(context);

		// by now, if we couldn't find a catalog id, fall back to the internal default one
		if (idTypeID[0] == null) idTypeID[0] = "default";
			
		// Get the request, so it can be passed to the model provider.
		HttpServletRequest request = context.getRequest();
		
		// The request locale drives both the feed's titles and the sort comparator. The comparator
		// reads it back from the input source, so it must be set before sorting.
		locale = request.getLocale();
		iCatalogInputSource.setLocale(locale);
		
		iCatalogInputSource.setRequest(request);
		iCatalogInputSource.setUri(uri.toString());

		// get a handle to the CatalogCategoryModel			
		model = iCatalogModelProvider.getCatalogCategoryModel(context.getRequest(),
				context.getResponse());
		
		/*
		 * Get the URI parameters from the context.
		 */
		Map parameters = context.getParameters();
		parameters.get("rep");
		parameters.get("uri");
			
		/*
		 * Set up for paging
		 */
		String[] maxItemsStr = (String[])parameters.get("maxItems");
		String[] pageCountStr = (String[])parameters.get("page");				

		parameters.get("category");
		parameters.get("locale");
		parameters.get("num");
		parameters.get("start");
			
		/*
		 * Start getting items  
		 */
		if (COLLECTION_URI.equals(uri)) {			
			// now enumerate through the children of the root node
			Iterator iterator = model.getChildren(model.getRoot()).iterator();

			// used to collect nodes to list for sorting
			nodes = new ArrayList();
			// The children are copied into an ArrayList because Collections.sort needs a
			// modifiable list.
			while (iterator.hasNext()) {
				nodes.add((CatalogCategoryNode) iterator.next());
			}			

			/*
			 * Sorting of catalogCategorys currently sorts by title.
			 * A failed sort leaves the list in its original order.
			 */
			try {
				Collections.sort(nodes,
						new CatalogXmlDataSource.LocaleNodeByTitleComparator(iCatalogInputSource.getLocale()));				
			} catch (Exception e) {
			}
						
		    iCatalogInputSource.setNodes(nodes);
		} else {
						
			ObjectID nodeID;			

			// the node id is built from the target catalog id, or the default one
			nodeID =
				getService().generateID(
						idTypeID[0], 
						null);			
			
			// now load the node
			node =
					(CatalogCategoryNode) model.getLocator().findByID(nodeID);
			
			// The single-node path always yields a list of exactly one element, unsorted. With no
			// paging parameters it is written as the feed's only entry.
			nodes = Collections.singletonList(node);
			iCatalogInputSource.setNodes(nodes);
		}
		
		/*
		 * Set up for paging, now that we have the full list	of content items to 
		 * publish.
		 */
		int paginationIndexFrom = 0;
		int paginationIndexTo = 0;

		int nPageSize = 0;

		// Only the first value of each paging parameter is used. A non-numeric value throws
		// NumberFormatException. When maxItems is absent, num stays 0 and paging is off.
		if (maxItemsStr != null) {
			nPageSize = Integer.parseInt(maxItemsStr[0]);
			paginationIndexTo = nPageSize;
			iCatalogInputSource.setNum(paginationIndexTo);

		}

		if (pageCountStr != null) {
			int nPageCount = Integer.parseInt(pageCountStr[0]);
			if (nPageSize > 0) {
				// Pages are one-based. With maxItems 10 and page 3, start is 20 and the feed
				// writes indexes 20 to 29. When maxItems is missing or not positive, page is
				// ignored.
				paginationIndexFrom = (nPageCount - 1) * nPageSize;
				iCatalogInputSource.setStart(paginationIndexFrom);
			}
		}		
		
	}
	
}
