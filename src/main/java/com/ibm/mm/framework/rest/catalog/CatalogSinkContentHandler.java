/*
 * Applies Atom entries from POST and PUT bodies, and DELETE requests, to the catalog model through
 * its model controllers. doReset runs once per request. It resolves the target category and entry
 * from the URL, gets a fresh model and category controller, and gets an entry controller scoped to
 * that category. It also picks the locale for the response, and for DELETE it deletes and commits
 * at once. While the body is parsed, startElementEx creates new nodes (POST) or fetches modifiable
 * copies of existing ones (PUT). The title, description, link and metadata handlers then write
 * onto whichever node is current. At the end of an entry, new nodes are inserted. At the end of
 * the document, everything is committed and the affected ID is recorded for the response, which
 * getResponseDataSource serves through the feed reader.
 */
package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.Locator;
import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.catalog.CatalogEntryNode;
import com.ibm.mashups.catalog.ModifiableCatalogCategoryNode;
import com.ibm.mashups.catalog.ModifiableCatalogEntryNode;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotDeleteNodeException;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.CannotModifyPropertyException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.CatalogCategoryModelController;
import com.ibm.mashups.model.CatalogEntryModelController;
import com.ibm.mashups.model.provider.CatalogCategoryModelControllerProvider;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mashups.rest.AbstractSinkContentHandler;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Constants;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.catalog.exception.CatalogObjectNotFoundException;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;
import com.ibm.mm.framework.rest.catalog.utils.Utils;
import com.ibm.mm.framework.rest.exception.LocalizedSAXException;
import com.ibm.mm.framework.util.StringUtil;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CatalogSinkContentHandler extends AbstractSinkContentHandler {
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    /**
     * On a PUT with this update type, the existing titles and descriptions are cleared first; for
     * entries, the content and definition URLs and the metadata names are cleared too. After that,
     * only the values in the body remain.
     */
    private static final String UPDATE_TYPE_REPLACE = "replace";
    /**
     * Attribute names read from link elements; a name that is absent yields null.
     */
    private static final String LINK_ATT_REL = "rel";
    private static final String LINK_ATT_HREF = "href";
    private static final String LINK_ATT_URI = "mm:uri";
    
    private final CatalogCategoryModelProvider _catalogModelProvider;
    private final CatalogCategoryModelControllerProvider _catalogModelControllerProvider;
    /**
     * Replaced on every doReset. _entryController is null when the request URL names no category.
     */
    private CatalogCategoryModel _catalogModel = null;
    private CatalogCategoryModelController _categoryController = null;
    private CatalogEntryModelController _entryController = null;
    
    private final AtomXMLReaderFactory _atomReaderFactory;
    /**
     * Built once in the constructor and reused across resets; both are handed to the response data
     * source.
     */
    private CatalogModelFeed _catalogModelFeed;
    private CatalogInputSource _catalogInputSource;
    /**
     * Category and entry parts of the Atom id element, set when that element ends. PUT uses them
     * to look up the node to change.
     */
    private String _idCategory;
    private String _idEntry;
    /**
     * The node the body is currently building or changing. When both are set, the category takes
     * precedence for titles, descriptions and insertion.
     */
    private ModifiableCatalogCategoryNode _currentCatalogCategory = null;
    private ModifiableCatalogEntryNode _currentCatalogNode = null;
    /**
     * Metadata name from the enclosing metadata element, and the value taken from a value
     * element's attribute.
     */
    private String _currentMetadataName = null;
    private String _currentMetadataValue = null;
    
    private static LogMgr logger = Log.get(CatalogSinkContentHandler.class);
    
	/**
	 * Fetched lazily by getService and cached here.
	 */
	protected IdentificationService idService;

    /**
     * <p>
     * Constructor
     * </p>
     * 
     * @param catalogModelProvider
     * @param catalogModelControllerProvider
     * @param atomXMLReaderFactory
     * @throws SAXException 
     */
    public CatalogSinkContentHandler(CatalogCategoryModelProvider catalogModelProvider,
                              CatalogCategoryModelControllerProvider catalogModelControllerProvider,
                              AtomXMLReaderFactory atomXMLReaderFactory) throws SAXException {
        super();
        this._catalogModelProvider = catalogModelProvider;
        this._catalogModelControllerProvider = catalogModelControllerProvider;
        this._atomReaderFactory = atomXMLReaderFactory;
        // The feed and the input source are created once per handler and reused across resets.
        this._catalogModelFeed = new CatalogModelFeed(_atomReaderFactory);
        this._catalogInputSource = new CatalogInputSource();
    }
        
    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndOfDocument()
     */
    protected void handleEndOfDocument() throws SAXException {
        try {
            // All changes made while parsing are committed in one call at the end of the document.
            // This relies on doReset having set _categoryController.
            this._categoryController.commit();
            
            // Only fills an ID that is still unset. An entry's ID is preferred over a category's,
            // and if neither node was touched the ID stays null.
            if (_catalogInputSource.getCatalogId()==null) {
                if (_currentCatalogNode!=null)
                    _catalogInputSource.setCatalogId(_currentCatalogNode.getObjectID().getIdentifier());
                else if (_currentCatalogCategory!=null)
                    _catalogInputSource.setCatalogId(_currentCatalogCategory.getObjectID().getIdentifier());
            }
        } catch (CannotCommitException e) {
            throw new LocalizedSAXException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#doReset(com.ibm.mm.framework.rest.Context)
     */
    protected void doReset(Context context) throws SAXException {
    	try{
            // oParts[0] is the category from the URL and oParts[1] is the entry ID, which is used
            // only for DELETE.
            final String[] oParts = Utils.getTargetCatalog(context);    		
            // A new model and controller are obtained for each request, so nothing uncommitted
            // carries over from a previous document.
            this._catalogModel = _catalogModelProvider.getCatalogCategoryModel(context.getRequest(), context.getResponse());
            this._categoryController = this._catalogModelControllerProvider.createCatalogCategoryModelController(context.getRequest(), context.getResponse(), this._catalogModel);
            
            // Per-document parse state is cleared so that nodes and IDs from an earlier body
            // cannot be applied to this one.
            this._currentCatalogCategory = null;
            this._currentCatalogNode = null;
            this._currentMetadataName  = null;
            this._currentMetadataValue = null;
            this._idCategory = null;
            this._idEntry = null;
            
            //Get the URI of the category
            _catalogInputSource.setCategory(oParts[0]);
            
            //Make sure it can actually be found
            if (_catalogInputSource.getCategory()!=null) {
            	Locator pathBasedNodeLocator = _categoryController.getLocator();
            	// The ID is generated from the category string taken from the URL.
            	ObjectID oid = getService().generateID(_catalogInputSource.getCategory(),null);
            	
            	//Obtain the category node and a controller for it
            	CatalogCategoryNode oCatalogCategory = (CatalogCategoryNode) pathBasedNodeLocator.findByID(oid);
            	// An unknown category aborts the request with a not-found error wrapped as a SAX
            	// exception.
            	if (oCatalogCategory==null) {
                    throw new CatalogObjectNotFoundException(oid);
                }
                // Entry creation, entry lookup on PUT, and DELETE all go through this
                // category-scoped controller.
                this._entryController = this._categoryController.getCatalogEntryController(oCatalogCategory);
            } else {
                // With no category, creating or updating an entry later fails as a malformed URL,
                // and DELETE skips the entry lookup.
                this._entryController = null;
            }
            
            //Create the input source
            final HttpServletRequest oReq = context.getRequest();
            final Map oParms = context.getParameters();
            _catalogInputSource.reset();
            _catalogInputSource.setRequest(oReq);

            //Set the locale in the inputsource to be used for localized properties.
            
            //First, search in request parameters; a locale found there is used as is.
            //Otherwise fall back to the request's locale, then to the default.
            
            String[] localeParams = ( String[] )oParms.get("locale");
            // Only the first value is used: a query of locale=fr&locale=en sets "fr".
            if (localeParams != null && localeParams.length > 0) {
                if (logger.isTraceDebugEnabled()) {
		            final String msg = StringUtil.format("Locale ({0}) was passed in request parameters - using...",localeParams[0]);//$NLS-Non-Externalized Translation$
		            logger.traceDebug("doReset", msg);//$NLS-Non-Externalized Translation$
                }
    			_catalogInputSource.setLocale(localeParams[0]);
            } else if(oReq.getLocale()!=null) { //try getting the locale from the object
            	// Uses the request Locale's string form, for example "en_US".
            	_catalogInputSource.setLocale(oReq.getLocale().toString());
            } else { //Locale not specified - use default
                if (logger.isWarnEnabled()) {
		        	final String msg = StringUtil.format("Locale not found, using default ({0})",Constants.DEFAULT_LOCALE);//$NLS-Non-Externalized Translation$
		        	logger.warn("doReset", msg,null);//$NLS-Non-Externalized Translation$	
                }
            	_catalogInputSource.setLocale(Constants.DEFAULT_LOCALE.toString());
            }
        	
            // A DELETE is handled here, before any body is parsed: the entry is deleted and
            // committed. A null request method skips this check.
            if(_requestMethod!=null) {
            	if(_requestMethod.equalsIgnoreCase("DELETE")){ // do delete
                   doDelete(oParts[1]);
                }
            }
        } catch (CatalogRESTMalformedUrlException e) {
            throw new LocalizedSAXException(e);
        } catch (CannotInstantiateControllerException e) {
            throw new LocalizedSAXException(e);
        } catch (CatalogObjectNotFoundException e) {
        	throw new LocalizedSAXException(e);
		} catch (ObjectNotFoundException e) {
		   throw new LocalizedSAXException(e);
		} catch (CannotDeleteNodeException e) {
		   throw new LocalizedSAXException(e);
		} catch (CannotCommitException e) {
		   throw new LocalizedSAXException(e);
		}
    }

    /*
     * Deletes the given entry of the current category and commits the change.
     */
     private void doDelete(final String objectId) throws CatalogObjectNotFoundException, ObjectNotFoundException, CannotDeleteNodeException, CannotCommitException {
        // A URL without an entry part is reported as not found, carrying a null ID.
        if(objectId == null){
    		throw new CatalogObjectNotFoundException(objectId);
    	}
        
        // Without a category there is no entry controller, so nothing is deleted, but the commit
        // below still runs.
        if(_entryController != null){
            ObjectID oid = getService().generateID(objectId,null);
        	final Locator oLocator = _entryController.getLocator();
        	final CatalogEntryNode currentNode = (CatalogEntryNode) oLocator.findByID(oid);
           if(currentNode == null) {
        		throw new CatalogObjectNotFoundException(objectId);
        	}
           _entryController.delete(currentNode);
       }
       this._categoryController.commit();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleStartElementEntry(org.xml.sax.Attributes)
     */
    protected void handleStartElementEntry(Attributes attrs) throws org.xml.sax.SAXException {
        // Adds nothing to the inherited handling of an entry's start.
        super.handleStartElementEntry(attrs);
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#startElementEx(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    protected void startElementEx(String uri, String localName, String qName, Attributes atts ) throws SAXException {
        // Elements outside an Atom entry are ignored; only elements inside an entry can create or
        // change nodes.
        if (!_atomEntryStarted) {
            return;
        }
        
        if (_requestMethod.equalsIgnoreCase("POST")){
        //On a POST create
            if (uri.equals("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements")) {
                //On a POST, create a new node for the element being persisted.

                try {
                    if(localName.equals("catalog-category")){
                        // The new category is only built here; handleEndElementEntry inserts it
                        // under the model root.
                        _currentCatalogCategory =  (ModifiableCatalogCategoryNode) this._categoryController.create(CatalogCategoryNode.class, null);
                    }else if(localName.equals("catalog-entry")){
                        // An entry is made in the URL's category, so a URL without one is malformed.
                        if (this._entryController == null) {
                            throw new LocalizedSAXException(new CatalogRESTMalformedUrlException());
                        }
                        // The new entry is created through the category-scoped controller, so it
                        // belongs to the URL's category.
                        _currentCatalogNode =  (ModifiableCatalogEntryNode) this._entryController.create(CatalogEntryNode.class, null);
                    }
                } catch (CannotInstantiateModifiableNodeException e) {
                    throw new LocalizedSAXException(e);
                }
            }
            
        }else if (_requestMethod.equalsIgnoreCase("PUT")){
            if (uri.equals("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements")) {
                //On a PUT, look up the existing node and get a modifiable version of it.
                try {
                   if(localName.equals("catalog-category")){
                       // The lookup uses _idCategory, which handleEndElementId has set, so the id
                       // element must come before the model element in the entry.
                       ObjectID oid = getService().generateID(_idCategory,null);
                          
                       // No matching node ends the request with a not-found error.
                       CatalogCategoryNode node = (CatalogCategoryNode) this._categoryController.getLocator().findByID(oid);
                       if (node == null) {
                           throw new LocalizedSAXException(new CatalogObjectNotFoundException(oid));
                       }
                           //Now get a modifiable node for it - we'll need that in order to modify it.
                           _currentCatalogCategory = (ModifiableCatalogCategoryNode) this._categoryController.getModifiableNode(node);
                           // equalsIgnoreCase: "REPLACE" matches as well.
                           if (_updateType.equalsIgnoreCase(UPDATE_TYPE_REPLACE)) {
                               _currentCatalogCategory.removeDescriptions();
                               _currentCatalogCategory.removeTitles();
                           }
                   }else if(localName.equals("catalog-entry")){
                          if (this._entryController == null) {
                              throw new LocalizedSAXException(new CatalogRESTMalformedUrlException());
                          }
                          // The entry is found by the entry part of the Atom id, within the URL's
                          // category only.
                          ObjectID oid = getService().generateID(_idEntry,null);
                          CatalogEntryNode node = (CatalogEntryNode) this._entryController.getLocator().findByID(oid);
                          if (node == null) {
                              throw new LocalizedSAXException(new CatalogObjectNotFoundException(oid));
                          }
                              _currentCatalogNode =  (ModifiableCatalogEntryNode) this._entryController.getModifiableNode(node);
                              // For entries, a replace also clears the content URL, the definition
                              // URL and the metadata names. The icon and preview URLs are left as
                              // they are.
                              if (_updateType.equalsIgnoreCase(UPDATE_TYPE_REPLACE)) {
                                  _currentCatalogNode.setContentURL(null);
                                  _currentCatalogNode.setDefinitionURL(null);
                                  _currentCatalogNode.removeDescriptions();
                                  _currentCatalogNode.removeTitles();
                                  _currentCatalogNode.getModifiableMetaData().removeNames();
                              }
                       }
                       
                } catch (CannotInstantiateModifiableNodeException e) {
                    throw new LocalizedSAXException(e);
                } catch (CannotModifyPropertyException e) {
                    throw new LocalizedSAXException(e);
                }
            }
        }
        
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementEntry()
     */
    protected void handleEndElementEntry() throws SAXException {
        // Only POST inserts here; PUT changes have already been made on the modifiable copies and
        // are saved by the final commit.
        if(_requestMethod.equalsIgnoreCase("POST")){
        	try {
                if(_currentCatalogCategory!=null){
                     // New categories always go directly under the category model's root.
                     this._categoryController.insert(_currentCatalogCategory,this._categoryController.getRoot(),null);
                }else if(_currentCatalogNode!=null){
                	 this._entryController.insert(_currentCatalogNode, null);
                }
            } catch (ObjectNotFoundException e) {
              throw new LocalizedSAXException(e);
            } catch (CannotInsertNodeException e) {
              throw new LocalizedSAXException(e);
            }
        }
        // Insertion happens before the inherited end-of-entry handling.
        super.handleEndElementEntry();
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementTitle()
     */
    protected void handleEndElementTitle() throws SAXException {
        // Titles go to the current category if there is one, otherwise to the current entry.
        final ModifiableLocalized oLocalized = (_currentCatalogCategory != null) ? _currentCatalogCategory : _currentCatalogNode;
        
        try {
            // A PUT whose update type is "DELETE" removes the title for each locale that was
            // collected. Any other request sets one title per locale; for example, {en: "Maps",
            // de: "Karten"} sets two titles.
            if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                if (_localization != null) {
                    for (Locale locale : _localization.keySet()){
                        oLocalized.removeTitle(locale);
                    }
                }
            } else {
                if (_localization != null) {
                    for (Locale locale : _localization.keySet()){
                        oLocalized.setTitle(locale, _localization.get(locale));
                    }
                }
            }
        } catch (CannotModifyPropertyException e) {
            throw new LocalizedSAXException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementDescription()
     */
    protected void handleEndElementDescription() throws SAXException {
        // Same choice of target node and the same remove-or-set rule as for titles, applied to
        // descriptions.
        final ModifiableLocalized oLocalized = (_currentCatalogCategory != null) ? _currentCatalogCategory : _currentCatalogNode;
        try {
            if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                if (_localization != null) {
                    for (Locale locale : _localization.keySet()){
                        oLocalized.removeDescription(locale);
                    }
                }
            } else {
                if (_localization != null) {
                    for (Locale locale : _localization.keySet()){
                        oLocalized.setDescription(locale, _localization.get(locale));
                    }
                }
            }
        } catch (CannotModifyPropertyException e) {
            throw new LocalizedSAXException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementId()
     */
    protected void handleEndElementId() throws SAXException {
        // The id text collected from the element is split into a category part and an entry part.
        // An id that cannot be parsed is reported as a malformed URL.
        final String uri = new String(_currentCharBuffer);
        String[] parts;
		try {
			parts = Utils.parseAtomEntryId(uri);
			_idCategory = parts[0];
			_idEntry  =   parts[1];
		} catch (CatalogRESTMalformedUrlException e) {
			 throw new LocalizedSAXException(e);
		}
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleStartElementLink(org.xml.sax.Attributes)
     */
    protected void handleStartElementLink(Attributes attrs) throws SAXException {
        // Links only carry entry properties, so links inside a category element, or before any
        // node exists, are ignored.
        if (_currentCatalogNode == null)
            return;
        int index= -1;
        
        // Looked up by qualified name: -1 means the attribute is absent, which maps to null.
        index = attrs.getIndex(LINK_ATT_REL);
        final String oRel = (index== -1) ? null : attrs.getValue(index);
        index = attrs.getIndex(LINK_ATT_HREF);
        final String oHref = (index== -1) ? null : attrs.getValue(index);
        index = attrs.getIndex(LINK_ATT_URI);
        final String oUri = (index== -1) ? null : attrs.getValue(index);
        
        try {
        	//Handle a link intended as the definition
        	if ((oRel != null) && (oRel.equalsIgnoreCase("definition"))) {
                if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                    _currentCatalogNode.setDefinitionURL("");
                } else {
                	_currentCatalogNode.setDefinitionURL(oHref);
                }
            }
        	//Handle a link intended as an icon
            if ((oRel != null) && (oRel.equalsIgnoreCase("icon"))) {
                if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                    _currentCatalogNode.setIconURL("");
                } else {
                    _currentCatalogNode.setIconURL(oHref);
                }
            }
        	//Handle a link intended as the content
            if ((oRel != null) && (oRel.equalsIgnoreCase("content"))) {
                if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                    _currentCatalogNode.setContentURL("");
                } else {
                    _currentCatalogNode.setContentURL(oHref);
                }
            }
        	//Handle a link intended as the preview
            if ((oRel != null) && (oRel.equalsIgnoreCase("preview"))) {
                if ((_requestMethod.equalsIgnoreCase("PUT"))&&(_updateType.equalsIgnoreCase("DELETE"))){
                	_currentCatalogNode.setPreviewURL("");
                } else {
                	_currentCatalogNode.setPreviewURL(oHref);
                }
            }
        } catch (CannotModifyPropertyException e) {
            throw new LocalizedSAXException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleStartElementMetadata(org.xml.sax.Attributes)
     */
    protected void handleStartElementMetadata(Attributes attrs) throws SAXException {
        // The name attribute of the metadata element; null if it is absent, which later blocks
        // both ways of storing a value.
        this._currentMetadataName = attrs.getValue("name");
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementMetadata()
     */
    protected void handleEndElementMetadata() throws SAXException {
        // Text form: the element's character content is stored under the current name. This
        // happens only when a name is set, the text is non-empty, and an entry node is current.
        if ((this._currentMetadataName  != null) &&
              (_currentCharBuffer != null) &&
              (_currentCharBuffer.length() > 0) &&
              (_currentCatalogNode != null)) {
            try {
                _currentCatalogNode.getModifiableMetaData().setValue(_currentMetadataName, new String(_currentCharBuffer));
                this._currentMetadataValue = null;
            } catch (CannotModifyPropertyException e) {
                throw new LocalizedSAXException(e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleStartElementMetadataValue(org.xml.sax.Attributes)
     */
    protected void handleStartElementMetadataValue(Attributes attrs) throws SAXException {
        // Attribute form: the value comes from the value attribute. The character buffer is
        // cleared so that the value element's text is not taken as metadata text.
        this._currentMetadataValue = attrs.getValue("value");
        this._currentCharBuffer = null;
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#handleEndElementMetadataValue()
     */
    protected void handleEndElementMetadataValue() throws SAXException {
        // Stores the attribute value under the current name. An empty or missing value attribute
        // stores nothing.
        if ((this._currentMetadataName != null) &&
                (this._currentMetadataValue != null) &&
                (this._currentMetadataValue.length() > 0) &&
                (_currentCatalogNode != null)) {
              try {
				  _currentCatalogNode.getModifiableMetaData().setValue(_currentMetadataName, this._currentMetadataValue);
              } catch (CannotModifyPropertyException e) {
                  throw new LocalizedSAXException(e);
			  }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mashups.rest.AbstractSinkContentHandler#getResponseDataSource()
     */
    public DataSource getResponseDataSource() {
        // The response is produced by running the catalog input source through the feed reader.
        // The input source's request, locale and catalog ID were set during this request.
        _respDataSource.setInputSource(_catalogInputSource);
        _respDataSource.setXmlReader(_catalogModelFeed);
        return _respDataSource;
    }
    
	private IdentificationService getService() {
		// Looked up once, on first use, and cached in idService.
		if(idService == null) {
			idService = com.ibm.mm.framework.persistence.Activator.getIdentificationService();
		}
		return idService;
	}
}
