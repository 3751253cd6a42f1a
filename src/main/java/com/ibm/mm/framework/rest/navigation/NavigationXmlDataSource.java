/*
 * Prepares the read side of navigation REST requests. reset resolves the target node from the URI,
 * walks the model below it to a given depth into a flat list in preorder, and loads that list
 * together with the rep, mdname, start and num parameters onto a NavigationInputSource.
 * getInputSource and getXmlReader then return that source and a NavigationModelFeed for rendering
 * the Atom response. reset must run before either is used, since it clears and refills the shared
 * input source.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.navigation.NavigationLocator;
import com.ibm.mashups.navigation.NavigationNode;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTInputException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NavigationXmlDataSource extends AbstractXmlDataSource {
	
	private final static String COPYRIGHT = 
  		"Licensed Materials - Property of Example Corp, " + //$NON-NLS-1$
    	", " + //$NON-NLS-1$
    	"(C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$  
	
	public static final String REPRESENTATION_MODE_FULL = "full"; //$NON-NLS-1$
	public static final String REPRESENTATION_MODE_EMPTY = "empty"; //$NON-NLS-1$
    public static final String REPRESENTATION_MODE_COMPACT = "compact"; //$NON-NLS-1$
	
	private static final String NAV_NODE_NOT_FOUND_MSG = "Navigation node not found"; //$NON-NLS-1$
	private static final String ALL = "all"; //$NON-NLS-1$
	private static final String COLLECTION = "collection"; //$NON-NLS-1$
	
	protected final NavigationModelProvider iNavigationModelProvider;
	/**
	 * Created once and reused; every reset clears the input source and gives the feed the new
	 * context.
	 */
	protected final NavigationInputSource iNavigationInputSource;
	protected final XMLReader iNavigationXmlReader;
    protected IdentificationService idService;
	
	
	/**
	 * Constructor
	 */
	public NavigationXmlDataSource( NavigationModelProvider navigationModelProvider,
									AtomXMLReaderFactory atomReaderFactory) throws SAXException {

		// Store the providers
		iNavigationModelProvider = navigationModelProvider;

		// Create the NavigationModel feed
		iNavigationXmlReader = new NavigationModelFeed(atomReaderFactory);

		// Create the Navigation input source
		iNavigationInputSource = new NavigationInputSource();
	}
	
	/**
	 * Returns the input source for this data source.
	 */
	public InputSource getInputSource() throws IOException {
		return iNavigationInputSource;
	}

	
	/**
	 * Returns an xml reader for this data source.
	 */
	public XMLReader getXmlReader() throws IOException {
		return iNavigationXmlReader;
	}

	public String getContentType()
	{
		return "application/atom+xml"; //$NON-NLS-1$
	}

	public void reset(Context context) throws NavigationRESTMalformedUriException, ObjectNotFoundException, NavigationRESTInputException{
		
		// Reset the Navigation input source
		iNavigationInputSource.reset();

		// Set the request on the NavigationModelFeed
		((NavigationModelFeed)iNavigationXmlReader).setContext(context);
		
		// Get the navigation model
		NavigationModel navModel = 
			iNavigationModelProvider.getNavigationModel(context.getRequest(), context.getResponse());
		
		NavigationNode targetNode = null;
		
		
		String target = Utils.getTargetNode(context);
		// Depth 1 lists the target node alone.
		int levels = 1;
		// A collection target, matched ignoring case, or the exact target default starts at the
		// root with unlimited depth and flags the source as a collection.
		if( target.equalsIgnoreCase(COLLECTION) || target.equals("default")){ 			 //$NON-NLS-1$
			levels = Integer.MAX_VALUE;
			iNavigationInputSource.setCollection(true);
			targetNode = (NavigationNode) navModel.getRoot();
		}else if(target.equals("shared")){ 												 //$NON-NLS-1$
			targetNode = ((NavigationLocator)navModel.getLocator()).findSharedNavigationRoot();
		}else{
            ObjectID objectID = getService().generateID(target, null);
            targetNode = (NavigationNode) navModel.getLocator().findByID(objectID);
		}
		
		// Validate navigation node
		if (targetNode == null) {
			throw new NavigationRESTInputException(NAV_NODE_NOT_FOUND_MSG);
		}
		
		// Process URI parameters
		Map<String, String[]> uriParameters = context.getParameters();

		// 'levels'		
		String[] levelsArray = uriParameters.get("levels"); //$NON-NLS-1$
		// Only the first levels value counts, and it overrides the default, including for
		// collections; all means unlimited, for example levels=2 lists the target and its direct
		// children, and a value that is not a number raises NavigationRESTMalformedUriException.
		if (levelsArray != null && levelsArray[0] != null) { // valid levels parameter
			try {
				levels = (levelsArray[0].equalsIgnoreCase(ALL) ? Integer.MAX_VALUE : Integer.parseInt(levelsArray[0]));
			} catch (NumberFormatException nfe) {
				throw new NavigationRESTMalformedUriException(nfe.getMessage());
			}
		}
		iNavigationInputSource.setLevels(levels);					
		
		// 'rep'
		String[] repArray = uriParameters.get("rep"); //$NON-NLS-1$
		
		// 'mdname'
		String[] mdNameArray = uriParameters.get("mdname"); //$NON-NLS-1$
		
		// 'start'
		String[] startArray = uriParameters.get("start");
		String[] numArray = uriParameters.get("num");

		// Recurse over the navigation model and create a flat list of navigation nodes
		List<NavigationNode> navigationNodes = new ArrayList<NavigationNode>();
		addNodesRecursively(navModel, targetNode, navigationNodes, levels);

		// add nodes
		iNavigationInputSource.setNavigationNodes(navigationNodes);

		// The target node is also set on its own, apart from being the first entry of the list.
		iNavigationInputSource.setTargetNode(targetNode);

		// set the request
		iNavigationInputSource.setRequest(context.getRequest());
		
		// Only the first value of rep and of mdname is used.
		if (repArray != null)
			iNavigationInputSource.setRep(repArray[0]);
		
		if (mdNameArray != null)
			iNavigationInputSource.setMdname(mdNameArray[0]);
		
		// As for levels, a start or num that is not a number raises NavigationRESTMalformedUriException.
		try {
			if (startArray != null)
				iNavigationInputSource.setStart(Integer.parseInt(startArray[0]));
			
			if (numArray != null)
				iNavigationInputSource.setNum(Integer.parseInt(numArray[0]));
		} catch (NumberFormatException nfe) {
			throw new NavigationRESTMalformedUriException(nfe.getMessage());
		}
		
		iNavigationInputSource.setNavModel(navModel);
	}

	/**
	 * Recurses over the navigation model and creates a flat ordered
	 * list of navigation nodes, starting with the current node.
	 */
	private void addNodesRecursively(NavigationModel navModel,
			NavigationNode navNode,
			List<NavigationNode> navigationNodes,
			int level) throws ObjectNotFoundException {
		// Adds the node, then each child in getChildren order, which gives preorder. The level is
		// decremented before the check: with 3, the target goes in at 3, its children at 2 and its
		// grandchildren at 1, which stops there. A level of 0 or less still adds the node itself.
		if (navigationNodes == null)
			return;
		
		// add the current node
		navigationNodes.add(navNode);

		// recurse into each child
		if (--level > 0 && navModel.hasChildren(navNode)){
			Iterator iter = navModel.getChildren(navNode).iterator();
			while(iter.hasNext()) {
				NavigationNode childNode = (NavigationNode)iter.next();
				addNodesRecursively(navModel, childNode, navigationNodes, level);
			}			
		}
	}
	
	/**
	 * This source gives no expiration, parameters, URI or dates; each of these getters returns
	 * null.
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

	public void dispose()
	{
		
	}


     /**
      * Fetched from the Activator on first use and cached for later calls.
      */
     private IdentificationService getService() {
   		   
   		   if (idService == null) 
   			   idService = Activator.getIdentificationService();
   			
   		return idService;
   	}
}
