/*
 * Applies an Atom request body, read through SAX callbacks, to the navigation model and gathers
 * the touched nodes for the response. doReset must run first for each request: it builds a model
 * controller for that request and resets per-request state, and for DELETE it removes the target
 * node at once. While an entry is parsed, the end of its id either creates a page (POST) or looks
 * up an existing node (PUT); title, description, link, in-reply-to and metadata callbacks then
 * write onto that node. commitNavigationNode inserts the node under its parent and queues it on
 * the input source, and handleEndOfDocument commits the controller once.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotDeleteNodeException;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.navigation.ModifiableNavigationNode;
import com.ibm.mashups.navigation.ModifiableNavigationPage;
import com.ibm.mashups.navigation.NavigationNode;
import com.ibm.mashups.navigation.NavigationPage;
import com.ibm.mashups.rest.AbstractSinkContentHandler;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Constants;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.navigation.exception.CannotDeleteNavigationNodeException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;

import java.util.Iterator;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NavigationSinkContentHandler extends AbstractSinkContentHandler {

	private final static String COPYRIGHT = 
  		"Licensed Materials - Property of Example Corp, " + //$NON-NLS-1$
    	", " + //$NON-NLS-1$
    	"(C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$  	

	private NavigationModelProvider _navigationModelProvider;	
	private NavigationModelControllerProvider _navigationModelControllerProvider;	
	/**
	 * Created anew by each doReset, so the edits of one request are committed together and never
	 * mixed with another request's edits.
	 */
	private NavigationModelController _navigationModelController = null;
	
	// Feed reader for navigation
	private AtomXMLReaderFactory _atomReaderFactory;
	/**
	 * Writes the response feed; it is given the request context on every reset.
	 */
	private NavigationModelFeed _navModelFeed;
	/**
	 * Collects processed nodes in document order; the first one queued becomes its target node.
	 */
	private NavigationInputSource _navInputSource;
	
	private static final String THEME_KEY = "theme"; //$NON-NLS-1$
	private static final String NEXT_KEY = "next"; //$NON-NLS-1$
	
	private static final String LINK_ATT_REL = "rel"; //$NON-NLS-1$
	private static final String LINK_ATT_HREF = "href"; //$NON-NLS-1$
	private static final String LINK_ATT_TITLE = "title"; //$NON-NLS-1$

	private static final LogMgr logger = Log.get("com.ibm.mm.framework.rest.resources.Messages", NavigationSinkContentHandler.class); //$NON-NLS-1$
		
	/**
	 * Node being filled from the current entry; null when no entry is pending, which makes the
	 * link and metadata handlers ignore their input.
	 */
	private ModifiableNavigationNode _currentNavigationNode = null;
	/**
	 * Parent from in-reply-to and node from the next link; both feed the insert call and are
	 * cleared after each commit.
	 */
	private NavigationNode _parentNavigationNode = null;
	private NavigationNode _nextNavigationNode = null;
	
	/**
	 * Set from a metadata element's name attribute and reused by its nested value elements.
	 */
	private String _currentMetadataName = null;
	private String _currentMetadataValue = null;
	/**
	 * Identifier of the node most recently created or located by handleEndElementId; null after
	 * each reset.
	 */
	private String _lastNavigationNodeId = null;

    protected IdentificationService idService;
	
	public NavigationSinkContentHandler(NavigationModelProvider navigationModelProvider, 
			NavigationModelControllerProvider navigationModelControllerProvider,
			AtomXMLReaderFactory atomReaderFactory) throws SAXException{
				
		_navigationModelProvider = navigationModelProvider;
		_navigationModelControllerProvider = navigationModelControllerProvider;
		_atomReaderFactory = atomReaderFactory;
		_navModelFeed = new NavigationModelFeed(_atomReaderFactory);
		_navInputSource = new NavigationInputSource();
	}

	public String getLastNavigationNodeId() {
		return _lastNavigationNodeId;
	}

	/**
	 * Commits every insert and edit of the parse in one call; a commit failure becomes a
	 * SAXException so the parse fails.
	 */
	protected void handleEndOfDocument() throws SAXException {
		try {
			_navigationModelController.commit();
		} catch (CannotCommitException e) {
			throw new SAXException(e);
		}
	}

	protected void doReset(Context context) throws SAXException {
		try {
			// The feed gets the context before the controller is built, and the input source is
			// reset before it receives the new controller and request.
			_navModelFeed.setContext(context);
			
			NavigationModel navigationModel = _navigationModelProvider.getNavigationModel(context.getRequest(), context.getResponse());
			_navigationModelController = _navigationModelControllerProvider.createNavigationModelController(context.getRequest(), context.getResponse(), navigationModel);

			_currentNavigationNode = null;
			_nextNavigationNode = null;
			_parentNavigationNode = null;
			_currentMetadataName = null;
			_currentMetadataValue = null;
			
			_navInputSource.reset();
			_navInputSource.setNavModel(_navigationModelController);
			_navInputSource.setRequest(context.getRequest());
			_lastNavigationNodeId = null;
			// A DELETE is carried out here rather than during parsing, because
			// NavigationXmlDataSink skips parsing for DELETE requests.
			if (_requestMethod != null && _requestMethod.equalsIgnoreCase("DELETE")) { //$NON-NLS-1$
				doDelete(Utils.getTargetNode(context));
			}
		} catch (CannotInstantiateControllerException e) {
			throw new SAXException(e);
		} catch (NavigationRESTMalformedUriException e) {
			throw new SAXException(e);
		} catch (ObjectNotFoundException e) {
			throw new SAXException(e);
		} catch (CannotDeleteNodeException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Resolves the target id through the identification service, deletes the node and commits
	 * straight away, independently of handleEndOfDocument; a commit failure is rethrown as
	 * CannotDeleteNavigationNodeException.
	 */
	public void doDelete(String targetNode) throws CannotDeleteNodeException, ObjectNotFoundException
	{
		ObjectID objectID = getService().generateID(targetNode, null);
	    NavigationNode pNode = (NavigationNode) _navigationModelController.getLocator().findByID(objectID);
        
	    _navigationModelController.delete(pNode);
    	
	    try {
			_navigationModelController.commit();
		} catch (CannotCommitException e) {
			throw new CannotDeleteNavigationNodeException(e);
		}
	}

	protected void startElementEx(String nameSpaceURI, String localName, String rawName, Attributes attributes) throws SAXException {
	    // Elements outside an Atom entry are ignored.
	    if(!_atomEntryStarted)
	        return;
	    // Only an in-reply-to element (matched by local name or by the thr-prefixed raw name) in a
	    // POST or PUT sets the parent, and its ref attribute is required.
	    if ((_requestMethod.equalsIgnoreCase("POST") || _requestMethod.equalsIgnoreCase("PUT")) //$NON-NLS-1$ //$NON-NLS-2$
                  && ("in-reply-to".equalsIgnoreCase(localName) || "thr:in-reply-to".equalsIgnoreCase(rawName))){ //$NON-NLS-1$ //$NON-NLS-2$ 
    	              String ref = attributes.getValue("ref"); //$NON-NLS-1$
    	              if(ref == null)
    		              throw new SAXException("No parent node ID specified."); //$NON-NLS-1$
    	              // The ref is reduced to an entry id, turned into an ObjectID and looked up
    	              // through the controller's locator.
    	              String id = Utils.parseAtomEntryId(ref);
	                  ObjectID objectID = getService().generateID(id, null);
    	              _parentNavigationNode = (NavigationNode) _navigationModelController.getLocator().findByID(objectID);

    }
	}

	/**
	 * The end of an entry flushes the pending node; any failure is wrapped in a SAXException.
	 */
	protected void handleEndElementEntry() throws SAXException {
		_atomEntryStarted = false;
		try {
			commitNavigationNode();
		} catch (Exception ex) {
			throw new SAXException(ex);
		}	
	}
	
	protected void handleEndElementId() throws SAXException {
		
	    if(!_atomEntryStarted)
	        return;
		try {
			// Flushes the previous node before _currentNavigationNode is replaced; when nothing is
			// pending this does nothing.
			commitNavigationNode();
		} catch (Exception ex) {
			throw new SAXException(ex);
		}
				
		try {
			if (_requestMethod.equalsIgnoreCase("POST")) { //$NON-NLS-1$
				// POST always creates a new page, passing null as the second argument of create.
				_currentNavigationNode = 
					(ModifiableNavigationNode)
					_navigationModelController.create(
						NavigationPage.class, null);
			} else if(_requestMethod.equalsIgnoreCase("PUT")) { //$NON-NLS-1$
				// PUT takes the id from the text collected for the id element and edits the node
				// through its modifiable view.
				String id = Utils.parseAtomEntryId(new String(_currentCharBuffer));
				if(id != null) {
		            ObjectID objectID = getService().generateID(id, null);						
				    NavigationNode node = (NavigationNode) _navigationModelController.getLocator().findByID(objectID);
	
					_currentNavigationNode = ((ModifiableNavigationNode) _navigationModelController.getModifiableNode(node));
				} 
			}
			_lastNavigationNodeId = _currentNavigationNode.getObjectID().getIdentifier();	

			// With update type replace, the default-locale title and description are emptied
			// first, so only values sent in this entry remain.
			if (_updateType.equalsIgnoreCase("replace")){ //$NON-NLS-1$
				_currentNavigationNode.setTitle(Constants.DEFAULT_LOCALE, ""); //$NON-NLS-1$
				_currentNavigationNode.setDescription(Constants.DEFAULT_LOCALE, ""); //$NON-NLS-1$
			}
			
		} catch(Exception ex) {
			throw new SAXException(ex);
		}
	}

	
	protected void handleEndElementTitle() throws SAXException {
		try{
			// PUT with update type DELETE removes the title for each locale present in
			// _localization; every other case sets each locale's title. When _localization is null
			// nothing changes.
			if(_requestMethod.equalsIgnoreCase("PUT") //$NON-NLS-1$
					&& _updateType.equalsIgnoreCase("DELETE")){ //$NON-NLS-1$
				if(_localization != null) {
			    	Iterator iter = _localization.keySet().iterator();
			    	while (iter.hasNext()) {
			    		Locale loc = (Locale) iter.next();
			    		_currentNavigationNode.removeTitle(loc);
			    	}
				}
			}else{
				if(_localization != null) {
			    	Iterator iter = _localization.keySet().iterator();
					while (iter.hasNext()) {
						Locale loc = (Locale) iter.next();
						_currentNavigationNode.setTitle(loc, _localization.get(loc));
			    	}				
				}
			}
		}catch(Exception ex){
			throw new SAXException(ex);
		}		
	}
	

	protected void handleEndElementDescription() throws SAXException {
		try{
			// Same rule as for titles: PUT with DELETE removes each listed locale's description,
			// otherwise each is set.
			if(_requestMethod.equalsIgnoreCase("PUT") //$NON-NLS-1$
					&& _updateType.equalsIgnoreCase("DELETE")){ //$NON-NLS-1$
				if(_localization != null) {
			    	Iterator iter = _localization.keySet().iterator();
			    	while (iter.hasNext()) {
			    		Locale loc = (Locale) iter.next();
			    		_currentNavigationNode.removeDescription(loc);
			    	}
				}
			}else{
				if(_localization != null) {
			    	Iterator iter = _localization.keySet().iterator();
					while (iter.hasNext()) {
						Locale loc = (Locale) iter.next();
						_currentNavigationNode.setDescription(loc, _localization.get(loc));
			    	}
				}
			}
		}catch(Exception ex){
			throw new SAXException(ex);
		}
	}
				
	protected void handleStartElementLink(Attributes attributes) throws SAXException {
		
		// Links count only while a node is pending; a missing rel, href or title attribute is read
		// as null.
		if(_currentNavigationNode != null) {
			// rel
			int relIndex = attributes.getIndex(LINK_ATT_REL);
			String relValue = (relIndex != -1) ? attributes.getValue(relIndex) : null;
			// href
			int hrefIndex = attributes.getIndex(LINK_ATT_HREF);
			String hrefValue = (hrefIndex != -1) ? attributes.getValue(hrefIndex) : null;
			// title
			int titleIndex = attributes.getIndex(LINK_ATT_TITLE);
			String titleValue = (titleIndex != -1) ? attributes.getValue(titleIndex) : null;
			
			try{
				// theme
				if (relValue != null && relValue.equalsIgnoreCase(THEME_KEY))
					((ModifiableNavigationPage)_currentNavigationNode).setTheme(titleValue);
				// next pointer
				if (relValue != null && relValue.equalsIgnoreCase(NEXT_KEY)) {
				    // The href is resolved to a node that commitNavigationNode passes as the third
				    // argument of insert.
				    String id = Utils.parseAtomEntryId(hrefValue);
				    ObjectID objectID = getService().generateID(id, null);
				    _nextNavigationNode = (NavigationNode) _navigationModelController.getLocator().findByID(objectID);
				}
			}catch(Exception ex){
				throw new SAXException(ex);
			}
		}		
	}
	
	
	protected void handleStartElementMetadata(Attributes atts)
			throws SAXException {
		// metadata element
		int nameIndex = atts.getIndex("name"); //$NON-NLS-1$
		_currentMetadataName = (nameIndex != -1) ? atts.getValue(nameIndex) : null;
	}
	
	/**
	 * Stores the element's text as the metadata value, but only when a name, non-empty text and a
	 * pending node are all present.
	 */
	protected void handleEndElementMetadata() throws SAXException {
		if (_currentMetadataName != null 
				&& _currentCharBuffer != null
				&& _currentCharBuffer.length() > 0
				&& _currentNavigationNode != null) {
			try {
				_currentNavigationNode
						.getModifiableMetaData().setValue(_currentMetadataName,
								new String(_currentCharBuffer));
				_currentMetadataValue = null;
			} catch (Exception ex) {
				throw new SAXException(ex);
			}
		}
	}
	
	/**
	 * Clearing the character buffer keeps handleEndElementMetadata's text check from seeing text
	 * gathered before this value element.
	 */
	protected void handleStartElementMetadataValue(Attributes atts)
			throws SAXException {
		// value attribute
		int valIndex = atts.getIndex("value"); //$NON-NLS-1$
		_currentMetadataValue = (valIndex != -1) ? atts.getValue(valIndex) : null;
		_currentCharBuffer = null;
	}
	
	protected void handleEndElementMetadataValue() throws SAXException {
		// Stores the value attribute when a name, a non-empty value and a pending node are all
		// present.
		if (_currentMetadataName != null 
				&& _currentMetadataValue != null
				&& _currentMetadataValue.length() > 0
				&& _currentNavigationNode != null) {
			try {
				_currentNavigationNode
						.getModifiableMetaData().setValue(_currentMetadataName,
								_currentMetadataValue);
			} catch (Exception ex) {
				throw new SAXException(ex);
			}
		}
	}
	
	
	protected void commitNavigationNode() throws CannotInsertNodeException, ObjectNotFoundException  {
		if(_currentNavigationNode != null) {	
			// The node is inserted only for POST or PUT with a parent; without a parent it is
			// still queued for the response.
			if ((_requestMethod.equalsIgnoreCase("POST")  //$NON-NLS-1$
				|| _requestMethod.equalsIgnoreCase("PUT")) && _parentNavigationNode != null) { //$NON-NLS-1$
				_navigationModelController.insert(_currentNavigationNode, _parentNavigationNode, _nextNavigationNode);
			}
			// add navigation node to input source, in the order of their occurance in the atom entry
			_navInputSource.addNavigationNode(_currentNavigationNode);
            // Only the first committed node becomes the response's target node.
            if (_navInputSource.getTargetNode()==null) {
                _navInputSource.setTargetNode(_currentNavigationNode);
            }
			// Clearing all three fields lets the next entry start without the previous parent or
			// next node.
			_currentNavigationNode = null;
			_parentNavigationNode = null;
			_nextNavigationNode = null;
		}
	}
	
	@Override
	public DataSource getResponseDataSource(){
		// Pairs the collected nodes with the feed reader on the inherited response data source;
		// call it after parsing so every queued node is included.
		_respDataSource.setInputSource(_navInputSource);
		_respDataSource.setXmlReader(_navModelFeed);
		return _respDataSource;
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
