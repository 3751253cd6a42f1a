/*
 * Serves a single resource as Atom XML by placing navigation and fragment data sources behind one
 * input source and one reader. reset(Context) must run before the reader and input source are
 * used. It rejects a collection target, then creates a navigation source, a fragment source and a
 * zipped fragment media source, and registers them with the ResourceInputSource. It then resets
 * the input source and the three data sources, and finally sets the target node id and the HTTP
 * request on the input source. getInputSource and getXmlReader return the same two objects built
 * in the constructor on every call, and the metadata getters all return null.
 */
package com.ibm.mm.framework.rest.resource;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.EntityNotFoundException;
import com.ibm.mm.framework.rest.fragment.FragmentXmlDataSource;
import com.ibm.mm.framework.rest.navigation.NavigationXmlDataSource;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTInputException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;
import com.ibm.mm.framework.rest.resource.exception.GetCollectionNotSupportedException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResourceXmlDataSource extends AbstractXmlDataSource
{
private static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme, " + ", " +
	"(C) 5724-U69 Copyright Acme Ltd. 2008" + 
	" - All Rights reserved. US Government Users" +
	" Restricted Rights - Use, duplication or disclosure restricted by" +
	" GSA ADP Schedule Contract with Acme Ltd.";
	
protected final AtomXMLReaderFactory iAtomFactory;
protected final NavigationModelProvider iNavigationModelProvider;

/**
 * The single input source reused across resets; each reset adds the three newly built data sources
 * to it and sets its id and request.
 */
protected final ResourceInputSource iResourceInputSource;

/**
 * ResourceModelFeed built once from the Atom factory and handed out unchanged by getXmlReader.
 */
protected final XMLReader iResourceXmlReader;

private final static LogMgr logger = Log.get(ResourceXmlDataSource.class);

public ResourceXmlDataSource(NavigationModelProvider navigationModelProvider,
						   			 AtomXMLReaderFactory atomFactory) 
	throws SAXException, IOException {
	super();

	iAtomFactory = atomFactory;
	iNavigationModelProvider = navigationModelProvider;
	
	iResourceInputSource = new ResourceInputSource();
	
	iResourceXmlReader = new ResourceModelFeed(iAtomFactory);
}	

public InputSource getInputSource() throws IOException
{
	return iResourceInputSource;
}

public XMLReader getXmlReader() throws IOException
{
	return iResourceXmlReader;
}

@Override
public String getContentType()
{
    // Fixed Atom media type, whatever the target node is and whichever data source ends up serving
    // it.
    return "application/atom+xml";  //$NON-NLS-1$
}

public void reset(Context context) 
	throws NavigationRESTMalformedUriException, ObjectNotFoundException,
	NavigationRESTInputException, GetCollectionNotSupportedException, IOException, SAXException, EntityNotFoundException
{
	if ( logger.isTraceEntryExitEnabled() )
		logger.traceEntry("reset", new Object[] { context });
		
	// Generate the error if the target node is a collection
	String targetNode = Utils.getTargetNode(context);
	
	// The comparison ignores case, so a target of Collection or COLLECTION is also rejected,
	// before any data source is created; the exception it throws reports status 403.
	if (targetNode.equalsIgnoreCase("collection"))   //$NON-NLS-1$
	{
		throw new GetCollectionNotSupportedException();
	}
	
	// Create the navigation, fragment and zipped fragment media data sources
	NavigationXmlDataSource navigationXmlDataSource = new NavigationXmlDataSource(iNavigationModelProvider, iAtomFactory);
	FragmentXmlDataSource fragmentXmlDataSource = new FragmentXmlDataSource(iNavigationModelProvider, iAtomFactory);
	FragmentXmlDataSource fragmentMediaXmlDataSourceZip = new FragmentXmlDataSource(iNavigationModelProvider, iAtomFactory);
	// This flag is the only thing that distinguishes this source from the plain fragment source
	// built just above with identical arguments.
	fragmentMediaXmlDataSourceZip.setIsFragmentMediaZip(true);
	
	// All three are registered before any reset runs, so the input source already holds them when
	// it is reset below.
	iResourceInputSource.addXmlDataSource(navigationXmlDataSource);
	iResourceInputSource.addXmlDataSource(fragmentXmlDataSource);
	iResourceInputSource.addXmlDataSource(fragmentMediaXmlDataSourceZip);
		
	// Reset the input source before the contained data sources
	iResourceInputSource.reset(context);
	
	// The contained sources are reset in the reverse of their registration order: zipped media
	// first, then fragment, then navigation.
	fragmentMediaXmlDataSourceZip.reset(context);
	fragmentXmlDataSource.reset(context);
	navigationXmlDataSource.reset(context);
	
	// Set the target node
	iResourceInputSource.setId(targetNode);

	// Provide the HTTP request to the input source
	iResourceInputSource.setHttpRequest(context.getRequest());
}	

public void dispose()
{
	// nothing to do
}

/**
 * No expiration, creation or modification date, parameters or URI are reported; these getters
 * return null, so callers must treat that metadata as unknown.
 */
public Date getExpiration()
{
	return null;
}

public Map<String, String[]> getParameters()
{
	return null;
}

public URI getURI() throws URISyntaxException
{
	return null;
}

public Date getCreated()
{
	return null;
}

public Date getLastModified()
{
	return null;
}
}
