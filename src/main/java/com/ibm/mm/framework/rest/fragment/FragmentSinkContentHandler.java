/*
 * Receives SAX events for one Atom entry and stores the entry's content in a navigation page's
 * layout fragment. On POST it creates a new fragment; on PUT it updates the page's root fragment.
 * doReset binds a navigation model controller to the request and, for DELETE, removes the page's
 * root fragment at once. The id element must come first, because it locates the page and picks the
 * fragment. The content element buffers its text, or a base64 zip whose index.html is unpacked,
 * and writes it when the element ends. Metadata pairs are gathered into a map, applied when the
 * entry ends, and the end of the document commits the controller.
 */
package com.ibm.mm.framework.rest.fragment;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotDeleteNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.layout.LayoutFragment;
import com.ibm.mashups.layout.ModifiableLayoutFragment;
import com.ibm.mashups.model.LayoutModelController;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.navigation.NavigationPage;
import com.ibm.mashups.rest.AbstractSinkContentHandler;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedSAXException;
import com.ibm.mm.framework.rest.fragment.exception.FragmentMediaTooLargeException;
import com.ibm.mm.framework.rest.fragment.exception.FragmentNotFoundException;
import com.ibm.mm.framework.rest.fragment.exception.MissingIndexHtmlException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;
import com.ibm.mm.framework.rest.resource.ResourceRESTService;
import com.ibm.mm.framework.rest.services.RESTService;
import com.ibm.mm.framework.util.io.base64.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The fields _atomEntryStarted, _currentCharBuffer, _requestMethod and _updateType used below are
 * inherited from AbstractSinkContentHandler.
 */
public class FragmentSinkContentHandler extends AbstractSinkContentHandler {
	
	private final NavigationModelProvider _navigationModelProvider;
	private final NavigationModelControllerProvider _navigationModelControllerProvider;
	
	private NavigationModelController _navigationModelController = null;
	private LayoutModelController _layoutModelController = null;
	private String _idOverride = null;
	private boolean _atomContentStarted = false;
	private boolean _isFragmentMediaZip = false;
	
	/**
	 * Limit in bytes, checked against the count of base64 characters received in zip mode and
	 * against the unzipped index.html. The constructor always replaces this initial value.
	 */
	private long _maxFragmentSize = 1 * 1024 * 1024;		//1MiB default
	/**
	 * Counts characters of the current content element. It is reset when content starts and only
	 * grows in zip mode.
	 */
	private long _numFragmentCharsRead = 0;

	private String _currentMetadataName = null;
	private String _currentMetadataValue = null;

	/**
	 * Maps metadata name to value and stays null until the first metadata element. A repeated name
	 * keeps its last value. Both doReset and the end of the document clear it.
	 */
	private HashMap<String, String> _aMetaData = null;
	// Context Info
	private Context _context = null;
	private NavigationPage _currentNavigationNode = null;

	private NavigationPage _parentNavigationNode = null;
    private ModifiableLayoutFragment _currentFragment = null;
    private Writer _fragmentWriter = null;
    /**
     * Holds the content encoded as UTF-8 until the content element ends and the text is copied
     * into the fragment's writer.
     */
    private ByteArrayOutputStream _fragmentWriterBuffer = null;
    /**
     * Collects the raw base64 text of a zipped fragment; it is decoded only when the content
     * element ends.
     */
    private StringWriter _fragmentMediaZipStringWriter = null;

	// resolved lazily, see getService()
	protected  IdentificationService idService;

	public FragmentSinkContentHandler(NavigationModelProvider navigationModelProvider, NavigationModelControllerProvider navigationModelControllerProvider) {
		super();
		_navigationModelProvider = navigationModelProvider; 
		_navigationModelControllerProvider = navigationModelControllerProvider;
		
		// The setting is in KiB. For example, "512" gives 512 * 1024 = 524288 bytes, and a
		// non-numeric value keeps the 1024 fallback, which is 1 MiB.
		long tmp = 1024;
		try {
			tmp = Long.parseLong(Platform.getInstance().getConfigService().getString("com.ibm.mashups.maxFragmentSizeInKb", "1024"));
		} catch (NumberFormatException e) {
		}
		// A zero or negative setting would reject every zipped body, so it falls back to 1024 KiB.
		if ( tmp < 1 ) tmp = 1024;
		_maxFragmentSize = tmp * 1024;
	}

	public void setIdOverride(String idOverride) {
		_idOverride = idOverride;
	}

	public void setIsFragmentMediaZip(boolean isFragmentMediaZip) {
		_isFragmentMediaZip = isFragmentMediaZip;
	}
	
	@Override
	protected void doReset(Context context) throws SAXException {
		try {
			NavigationModel navModel = _navigationModelProvider.getNavigationModel(context.getRequest(), context.getResponse());
			_navigationModelController = _navigationModelControllerProvider.createNavigationModelController(context.getRequest(), context.getResponse(), navModel);
			_currentNavigationNode = null;
			_parentNavigationNode = null;
			_fragmentWriter = null;
			_fragmentWriterBuffer = null;
			_fragmentMediaZipStringWriter = null;
						
			_atomContentStarted = false;
			// The override is cleared on every reset, so setIdOverride only takes effect when it
			// is called after reset. The zip flag is not cleared here and keeps its value.
			_idOverride = null;

			_currentMetadataName = null;
			_currentMetadataValue = null;
			_aMetaData = null;

			_context = context;
            // Add DELETE Support operations (if any)
            if (_requestMethod!= null && _requestMethod.equalsIgnoreCase("DELETE")){
                String targetNode = Utils.getTargetNode(context);
                doDelete(targetNode);
            }

		} catch (CannotInstantiateControllerException cice) {
            throw new SAXException(cice);
        } catch (CannotDeleteNodeException cdne) {
            throw new SAXException(cdne);
        } catch (ObjectNotFoundException onfe) {
            throw new SAXException(onfe);
		} catch (NavigationRESTMalformedUriException urimue) {
			throw new SAXException(urimue);
		}
	}
    /**
     * Removes the root fragment of the page named by the target and commits; the page stays.
     */
    private void doDelete(String targetNode) throws CannotDeleteNodeException, ObjectNotFoundException  {
        // The page must exist, or ObjectNotFoundException is thrown. Only the page's root layout
        // fragment is removed. A commit failure is rethrown as CannotDeleteNodeException so that
        // doReset wraps it like the other failures.
        ObjectID id = getService().generateID(targetNode, null);
        if (_navigationModelController.getLocator().findByID(id) == null) {
            throw new ObjectNotFoundException("Navigation page not found: " + targetNode); //$NON-NLS-1$
        }
        LayoutModelController layoutModelController = _navigationModelController.getLayoutModelController(id);
        layoutModelController.delete(layoutModelController.getRoot());
        try {
            _navigationModelController.commit();
        } catch (CannotCommitException e) {
            throw new CannotDeleteNodeException(e);
        }
    }
	
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		// Before content starts, text goes to the superclass, which supplies _currentCharBuffer
		// for the id and metadata.
		if (!_atomContentStarted) {
			super.characters(ch, start, length);
		} else {
		      try {
		    	  if (_isFragmentMediaZip) {
		    		  // The limit counts base64 characters, about four per three bytes. A 1 MiB
		    		  // limit of 1048576 characters therefore allows roughly 786432 encoded bytes.
		    		  _numFragmentCharsRead += length;
		    		  if (_numFragmentCharsRead > _maxFragmentSize) {
		    			  final FragmentMediaTooLargeException e = new FragmentMediaTooLargeException();
		    			  throw new LocalizedSAXException(e, e);
		    		  }
		    		  
		    		  _fragmentMediaZipStringWriter.write(ch, start, length);
		    	  } else {
		    		  // Plain content has no size check here and is encoded as UTF-8 into
		    		  // _fragmentWriterBuffer.
		    		  _fragmentWriter.write(ch, start, length);
		    	  }
		      } catch (IOException e) {
		        throw new SAXException(e);
		      }
		}
	}

	@Override
	protected void handleEndElementEntry() throws SAXException {
		_atomEntryStarted = false;

		try {
			// meta data set for fragment?
			if (_currentFragment !=null && _aMetaData!=null) {
				NavigationModel navModel = _navigationModelProvider.getNavigationModel(_context.getRequest(), _context.getResponse());
				_navigationModelController = _navigationModelControllerProvider.createNavigationModelController(_context.getRequest(), _context.getResponse(), navModel);
				// The page is looked up again by its ID so the node belongs to the new
				// controller's model.
				_currentNavigationNode = (NavigationPage)_navigationModelController.getLocator().findByID(_currentNavigationNode.getObjectID());

				_parentNavigationNode = (NavigationPage)_navigationModelController.getParent(_currentNavigationNode);
				_layoutModelController = _navigationModelController.getLayoutModelController(_currentNavigationNode.getObjectID());
				
				Object root = _layoutModelController.getRoot();
				_currentFragment = (ModifiableLayoutFragment)_layoutModelController.getModifiableNode(root);
				for (final String name: _aMetaData.keySet()) {
					_currentFragment.getModifiableMetaData().setValue(name,_aMetaData.get(name));
				}
			}

			// Clearing the page makes later metadata elements in the same document be ignored,
			// because the metadata handlers return when the page is null.
			if ((_currentNavigationNode != null) && (_parentNavigationNode != null)) {
				_currentNavigationNode = null;
				_parentNavigationNode = null;
			}
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}


	@Override
	protected void handleEndElementId() throws SAXException {
		if (!_atomEntryStarted) {
			return;
		}
		try {
			// The id text comes from the superclass buffer, and a non-null override replaces it
			// entirely.
			String idText = Utils.parseAtomEntryId(new String(_currentCharBuffer));
			if (_idOverride != null) {
				idText = _idOverride;
			}
			ObjectID id = getService().generateID(idText, null);
			// Any failure in this block, including a page that cannot be found, reaches the catch
			// below and is rethrown as a SAXException.
			_currentNavigationNode = (NavigationPage)_navigationModelController.getLocator().findByID(id);
			_parentNavigationNode = (NavigationPage) _navigationModelController.getParent(_currentNavigationNode);
			_layoutModelController = _navigationModelController.getLayoutModelController(_currentNavigationNode.getObjectID());

			// A method other than POST or PUT leaves _currentFragment as it was.
			if (_requestMethod.equalsIgnoreCase("POST")) {
				_currentFragment = (ModifiableLayoutFragment)_layoutModelController.create(LayoutFragment.class, null);
			} else if (_requestMethod.equalsIgnoreCase("PUT")) {
				Object root = _layoutModelController.getRoot();
				if (!(root instanceof LayoutFragment)) {
					throw new FragmentNotFoundException(id);
				}
				
				_currentFragment = (ModifiableLayoutFragment)_layoutModelController.getModifiableNode(root);
				if (_currentFragment == null) {
					throw new FragmentNotFoundException(id);
				}

				// A "replace" update clears the fragment's titles and descriptions before the rest
				// of the entry is applied.
				if (_updateType.equalsIgnoreCase("replace")) {
					_currentFragment.removeTitles();
					_currentFragment.removeDescriptions();
				}
			}
		} catch (Exception e) {
			throw new SAXException(e);
		} 
	}
	
    @Override
    protected void handleStartElementContent(Attributes atts) throws SAXException {
    	if (!_atomEntryStarted) return;
    	
    	// For a PUT whose fragment was not found, content capture is skipped, so characters keep
    	// going to the superclass.
    	if (_requestMethod.equalsIgnoreCase("POST") ||
    			(_requestMethod.equalsIgnoreCase("PUT") && _currentFragment != null)) {
    		_atomContentStarted = true;
    		_numFragmentCharsRead = 0;
    		// content length is -1 when unknown
    		_fragmentWriterBuffer = new ByteArrayOutputStream(Math.max(_context.getRequest().getContentLength(), 0));
    		try {
    			_fragmentWriter = new OutputStreamWriter(_fragmentWriterBuffer, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			throw new SAXException(e);
    		}

    		if (_isFragmentMediaZip) {
    			_fragmentMediaZipStringWriter = new StringWriter();
    		}

    	}
    }

    @Override
    protected void handleEndElementContent() throws SAXException {
    	if (!_atomEntryStarted || !_atomContentStarted) return;
    	    	
    	try {
    		if (_requestMethod.equalsIgnoreCase("POST") ||
    				(_requestMethod.equalsIgnoreCase("PUT") && _currentFragment != null)) {

    			// Decoding runs the collected text through ASCII bytes, base64 decoding and then
    			// zip reading.
    			if (_isFragmentMediaZip && _fragmentMediaZipStringWriter != null) {
    				_fragmentMediaZipStringWriter.flush();
    				ByteArrayInputStream bais = new ByteArrayInputStream(_fragmentMediaZipStringWriter.toString().getBytes("US-ASCII"));
    				Base64InputStream bis = new Base64InputStream(bais);
    				ZipInputStream zis = new ZipInputStream(bis);
    				// skip entries until index.html is found
    				ZipEntry ze = null;
    				// The match is case-insensitive, and the first entry named exactly index.html
    				// wins. An entry such as "dir/index.html" does not match.
    				while ((ze = zis.getNextEntry()) != null && 
    						!ze.getName().equalsIgnoreCase("index.html")) {
    					zis.closeEntry();
    				}
    				
    				if (ze == null) {
    					final MissingIndexHtmlException e = new MissingIndexHtmlException();
    					throw new LocalizedSAXException(e, e);
    				} else {                    
    					byte [] zdata = new byte[2048];
    					ByteArrayOutputStream baos = new ByteArrayOutputStream();
    					int numRead = -1;

    					while ((numRead = zis.read(zdata)) > 0) {
    						// The check runs before each write. For example, with 1048576 as the
    						// limit, 1047000 buffered bytes plus a 2048-byte chunk gives 1049048
    						// and fails.
    						if ((long) baos.size() + numRead > _maxFragmentSize) {
    							final FragmentMediaTooLargeException e = new FragmentMediaTooLargeException();
    							throw new LocalizedSAXException(e, e);
    						}
    						baos.write(zdata, 0, numRead);
    					}    					
    					
    					// The unzipped bytes are read as UTF-8 and re-encoded into the same buffer
    					// that plain content uses.
    					_fragmentWriter.write(baos.toString("UTF-8"));
    				}
    			}

    			_fragmentWriter.flush();
    			int atomMediaLength = _fragmentWriterBuffer.size();
    			// An empty body still opens and closes the fragment's writer when the URI
    			// parameter's scheme maps to the fragment media or resource service.
    			if (isForFragmentMedia() || atomMediaLength > 0) {
    				Writer writer = _currentFragment.getWriter();
    				if (atomMediaLength > 0) {
    					writer.write(_fragmentWriterBuffer.toString("UTF-8"));
    				}
    				
    				writer.flush();
    				writer.close();
    			}

    			// The buffers are dropped and the content flag is cleared, so any text after this
    			// goes to the superclass again.
    			_fragmentWriterBuffer = null;
    			_fragmentWriter = null;
    			_atomContentStarted = false;
    		}
    	} catch (IOException ioe) {
    		throw new SAXException(ioe);
    	} catch (URISyntaxException ue) {
    		throw new SAXException(ue);
    	}
    }
    
    /**
     * The service is fetched from the persistence Activator on first use and cached in the field.
     */
    private IdentificationService getService() {
		if(idService == null)
			idService = Activator.getIdentificationService();
		return idService;
	}

	// Methods for metadata processing
    @Override
    protected void handleStartElementMetadata(Attributes attributes) throws SAXException {
    	// A missing name attribute yields null, and handleEndElementMetadata then ignores the
    	// element.
    	_currentMetadataName = attributes.getValue("name");
    	
    	if (_aMetaData == null) _aMetaData = new HashMap<String, String>();
    }

    @Override
    protected void handleEndElementMetadata() throws SAXException {
    	// The value is the element's text, and empty text stores nothing.
    	if (_currentMetadataName == null || 
    			_currentCharBuffer == null || 
    			_currentCharBuffer.length() <= 0) {
    		return;
    	}
    	
    	// Metadata is kept only after an id element has located the page.
    	if (_currentNavigationNode == null) return;
    	
		try {
			_aMetaData.put(_currentMetadataName, new String(_currentCharBuffer));
			_currentMetadataValue = null;
		} catch (Exception e) {
			throw new SAXException(e);
		}
    }

    @Override
    protected void handleStartElementMetadataValue(Attributes attributes) throws SAXException {
    	_currentMetadataValue = attributes.getValue("value");
    	// Clearing the text buffer stops the enclosing metadata element from also storing its text
    	// when a value element supplied the value.
    	_currentCharBuffer = null;
    }

    @Override
    protected void handleEndElementMetadataValue() throws SAXException {
    	// The value comes from the "value" attribute, and an empty or missing one stores nothing.
    	if (_currentMetadataName == null || 
    			_currentMetadataValue == null || 
    			_currentMetadataValue.length() <= 0) {
    		return;
    	}
    	
    	if (_currentNavigationNode == null) return;
    	
		try {
			_aMetaData.put(_currentMetadataName, _currentMetadataValue);
			
		} catch (Exception e) {
			throw new SAXException(e);
		}
    }	

	@Override
	protected void handleEndOfDocument() throws SAXException {
		// Every document is committed, with or without metadata. The map is cleared first so
		// later documents start without it.
		_aMetaData = null;
		try {
			// The commit runs even when no entry changed anything, and a failure is rethrown as a
			// SAXException.
			_navigationModelController.commit();
		} catch (CannotCommitException e) {
			throw new SAXException(e);
		}
	}
	
	private boolean isForFragmentMedia() throws URISyntaxException {
		boolean result = false;
		// No URI parameter means the target is not fragment media, so an empty body writes
		// nothing.
		URI uri = _context.getURIFromParameter();
		if (uri != null) {
			RESTService restService =
				com.ibm.mm.framework.rest.Activator.getRestServiceFromScheme(uri.getScheme());
			result = (restService instanceof FragmentMediaRESTService || restService instanceof ResourceRESTService);
		}
		return result;
	}

}
