package com.ibm.mm.framework.rest.resource;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractSinkContentHandler;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedSAXException;
import com.ibm.mm.framework.rest.fragment.FragmentSinkContentHandler;
import com.ibm.mm.framework.rest.navigation.NavigationSinkContentHandler;
import com.ibm.mm.framework.rest.navigation.utils.Utils;
import com.ibm.mm.framework.rest.resource.exception.WrongVersionException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Routes each Atom entry to a sub-handler chosen by the prefix of the entry's id: "nm", "fragment"
 * or "fragment-media-zip". Until an id has been read no handler is current, and element events
 * inside the entry are dropped.
 */
public class ResourceSinkContentHandler extends AbstractSinkContentHandler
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

    private NavigationModelProvider _navigationModelProvider = null;
    private NavigationModelControllerProvider _navigationModelControllerProvider = null;
    private AtomXMLReaderFactory _atomReaderFactory = null;
    private Map<String, AbstractSinkContentHandler> _sinkMap = new LinkedHashMap<String, AbstractSinkContentHandler>();
    private AbstractSinkContentHandler _currentHandler = null;
    private Context _context = null;
    /**
     * A value of -1 means no resource-model namespace has been seen, and startElement rejects
     * every element while it stays -1.
     */
    private int _receivedMajorVersion = -1;
    private int _receivedMinorVersion = -1;
    /**
     * True only between the start and end of an id inside an entry; while true, characters go to
     * every handler.
     */
    private boolean _atomEntryIdStarted = false;

    public ResourceSinkContentHandler(NavigationModelProvider navigationModelProvider, NavigationModelControllerProvider navigationModelControllerProvider, AtomXMLReaderFactory atomReaderFactory)
    {
        _navigationModelProvider = navigationModelProvider;
        _navigationModelControllerProvider = navigationModelControllerProvider;
        _atomReaderFactory = atomReaderFactory;
    }

    private Iterator<AbstractSinkContentHandler> getSinkIterator()
    {
        return _sinkMap.values().iterator();
    }

    /**
     * Runs when a failure hits while a fragment handler is current, and deletes the navigation
     * node whose id the nm handler recorded last, so a failed fragment does not leave that node
     * behind.
     */
    private void cleanup()
    {
        // Get rid of any fragment mapping before ending
        try
        {
            if (_currentHandler != null && _currentHandler instanceof FragmentSinkContentHandler)
            {
                NavigationSinkContentHandler navigationHandler = (NavigationSinkContentHandler) _sinkMap.get("nm");
                String id = navigationHandler.getLastNavigationNodeId();
                navigationHandler.reset(_context);
                navigationHandler.doDelete(id);
            }
        }
        catch (Throwable t)
        {
            // nothing to do here, just make sure that the original exception is
            // the one thrown
        }
    }

    @Override
    protected void doReset(Context context) throws SAXException
    {
        // Every reset builds new sub-handlers, so nothing carries over from an earlier document.
        _atomEntryIdStarted = false;
        _receivedMajorVersion = -1;
        _receivedMinorVersion = -1;
        _context = context;
        NavigationSinkContentHandler navigationHandler = new NavigationSinkContentHandler(_navigationModelProvider,
                _navigationModelControllerProvider, _atomReaderFactory);
        FragmentSinkContentHandler fragmentHandler = new FragmentSinkContentHandler(_navigationModelProvider, _navigationModelControllerProvider);
        FragmentSinkContentHandler fragmentMediaZipHandler = new FragmentSinkContentHandler(_navigationModelProvider, _navigationModelControllerProvider);
        // The map must be refilled before the loop below, which resets whatever the map holds.
        // The fragment handlers come first, so that a DELETE removes the page's fragment before
        // the page.
        _sinkMap.clear();
        _sinkMap.put("fragment", fragmentHandler);
        _sinkMap.put("fragment-media-zip", fragmentMediaZipHandler);
        _sinkMap.put("nm", navigationHandler);
        _currentHandler = null;
        for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
        {
            (iterator.next()).reset(context);
        }
        context.getParameters();
        // The flag is set after the handler's reset, so that reset cannot undo it.
        fragmentMediaZipHandler.setIsFragmentMediaZip(true);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        // The resource model namespace carries its version. We do not allow older
        // versions (in the implementation, they are considered invalid), so the
        // received version is recorded here before delegating
        if (_receivedMajorVersion == -1)
        {

            Pattern p = Pattern
                    .compile("http://www\\.ibm\\.com/xmlns/prod/lotus/mashups/v(\\d+)\\.(\\d+)/resource-model");
            Matcher m = p.matcher(uri);
            // "…/v1.1/resource-model" gives 1 and 1, and any other URI leaves the fields
            // unchanged. A version beyond int range makes Integer.valueOf throw
            // NumberFormatException.
            if (m.matches())
            {
                _receivedMajorVersion = Integer.valueOf(m.group(1));
                _receivedMinorVersion = Integer.valueOf(m.group(2));
            }
        }
        super.startPrefixMapping(prefix, uri);
    }

    @Override
    public void startDocument() throws SAXException
    {
        // All of the sub handers need to receive start document
        for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
        {
            (iterator.next()).startDocument();
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        // All of the sub handers need to receive end document, except the navigation handler.
        // We issue an endDocument there from within handleEndElementId below to allow 
        // the navigation handler to add a mapping between a raw id and a typed id before populating
        // the content. 
        for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
        {
            AbstractSinkContentHandler sinkContentHandler = iterator.next();
            // As a result, nm receives endDocument only from handleEndElementId, and only when a
            // "fragment" or "fragment-media-zip" entry is read.
            if (!(sinkContentHandler instanceof NavigationSinkContentHandler))
            {
                sinkContentHandler.endDocument();
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException
    {
        try
        {
            if (_currentHandler != null)
            {
                // We are in the entry, and have figured out our type.  Let 
                // the current handler know about these characters
                _currentHandler.characters(ch, start, length);
            }
            else if (_atomEntryIdStarted)
            {
                // Right now, we are dealing only with the ID element of the atom
                // entry.  So all the characters we see here are for the ID.
                // All of the handlers need this info (even if no one will deal 
                // with it) because they need to start/end calls symmetric.
                super.characters(ch, start, length);
                for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
                {
                    (iterator.next()).characters(ch, start, length);
                }
            }
            else
            {
                // Outside of Atom Entry, do nothing
            }
        }
        catch (SAXException e)
        {
            // Any handler failure triggers cleanup before the exception is rethrown.
            cleanup();
            throw e;
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException 
    {
        super.startElement(namespaceURI, localName, qName, attributes);
        
        // The setting is read on every element. Only a value that parses as true, ignoring case,
        // enables 2.0, and an absent setting leaves it off.
        boolean accept20In11 = Boolean.parseBoolean(Platform.getInstance().getConfigService()
                .getString("com.ibm.mashups.forIbmInternalUseOnlyAccept20ResourceModelIn11"));
        
        // version 1.1 is accepted; 2.0 only when the configuration allows it
        if (!(_receivedMajorVersion == 1 && _receivedMinorVersion == 1) && 
        	!(_receivedMajorVersion == 2 && _receivedMinorVersion == 0 && accept20In11))
        {
            // This also fires when no resource-model namespace was declared before the first
            // element.
            WrongVersionException e = new WrongVersionException(1, 1, _receivedMajorVersion, _receivedMinorVersion);
            throw new LocalizedSAXException(e, e);
        }
        if (_currentHandler != null)
        {
            // only the current handler cares about these events
            _currentHandler.startElement(namespaceURI, localName, qName, attributes);
        }
        else
        {
            // we don't forward these events anywhere because we don't
            // support varying elements outside of the id element.
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
    		throws SAXException
    {
    	try
		{
    		super.endElement(uri, localName, qName);
    		if (_currentHandler != null)
    		{
                // We are in the entry, and have figured out our type.  Let 
                // the current handler know about this element
                _currentHandler.endElement(uri, localName, qName);
            }
    	}
    	catch (SAXException e)
    	{
    		// Same cleanup and rethrow as in characters.
    		cleanup();
    		throw e;
    	}
    }

    @Override
    protected void handleStartElementId(Attributes attributes) throws SAXException
    {
        // Make a note for knowing when characters come in that we are interested in (these char will go to all handlers).
        _atomEntryIdStarted = _atomEntryStarted;
        if (!_atomEntryIdStarted)
        {
        	return;
        }

        _currentHandler = null;

        // open the character buffer when we each start the id.
        // note that this is because none of our children handlers
        // care what goes inside the id.  They are not required to parse it
        startCharBuffer();
        // Every handler buffers the id, so each sees the same characters whichever one takes over.
        for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
        {
            (iterator.next()).startCharBuffer();
        }
    }

    @Override
    protected void handleEndElementId() throws SAXException
    {
        if (!_atomEntryIdStarted)
        {
            return;
        }
        _currentHandler = null;
        // Don't actually pass any of the character data up to the 
        // super handler.  Although it needs this info, everyone
        // else is expecting their atom entry stuff to come in with
        // their namespace prefixed.

        // When we end the current ID element, we should have enough information
        // to determine who wants to deal with the next series of events.
        // Make that change here.
        // 
        // Don't forget that we still have a character buffer from within the <id>
        String idString = new String(getCharBuffer());
        // The prefix of the id (e.g. <id>fragment:xyz</id>) selects the handler
        // that deals with the rest of the entry.
        String prefix = Utils.parseAtomEntryIdPrefix(idString);

        // A prefix with no entry in the map leaves no current handler: every handler ends
        // buffering and the rest of the entry is dropped. The same happens for a null prefix, such
        // as from an id made only of colons.
        if (prefix != null)
        {
            _currentHandler = _sinkMap.get(prefix);
            // A "fragment" or "fragment-media-zip" entry takes this branch, so either one gets the
            // nm endDocument and the id override here.
            if ("fragment".equals(prefix) || "fragment-media-zip".equals(prefix))
            {
            	String lastNavigationNodeId = null;
            	NavigationSinkContentHandler navHandler = (NavigationSinkContentHandler)_sinkMap.get("nm");
            	FragmentSinkContentHandler fragHandler = (FragmentSinkContentHandler)_sinkMap.get("fragment");
            	FragmentSinkContentHandler mediaHandler = (FragmentSinkContentHandler)_sinkMap.get("fragment-media-zip");
                
                // This case means that there is a navigation node in the atom entry before the fragment.
                // We hit endDocument at this point so that the navigation handler has a chance to output its
                // mapped id before it starts getting content.  However, we don't want to put this logic
            	// into the endDocument() handler because we don't want other handlers (which don't 
            	// know about the doc-start and doc-end) to get the call.
                lastNavigationNodeId = navHandler.getLastNavigationNodeId();
                // This runs once per fragment entry, so a document with several fragment entries
                // sends nm repeated endDocument calls.
                navHandler.endDocument();
                fragHandler.setIdOverride(lastNavigationNodeId);
                // Both fragment and fragment-media-zip 
                // map to the same fragment model object
                mediaHandler.setIdOverride(lastNavigationNodeId);
            }
        }
        
        // Once we've figured out which handler is going to take over, everyone
        // else gets an endCharBuffer because we want them to drop out of the buffer,
        // and the current handler is cued to know that the rest of the atom entry
        // will be coming its way.
        for (Iterator<AbstractSinkContentHandler> iterator = getSinkIterator(); iterator.hasNext();)
        {
            AbstractSinkContentHandler aHandler = iterator.next();
            // This is an identity comparison; with no current handler, every handler takes the
            // else branch.
            if (aHandler == _currentHandler)
            {
            	// tell the handler that it is a pass through for us
                aHandler.setAtomEntryStarted(true);
            }
            else
            {
            	// end the prebuffering take place within the id 
            	// over here for everyone else
                aHandler.endCharBuffer();
            }
        }
        // Cleared so that characters after the id reach only the current handler.
        _atomEntryIdStarted = false;
    }

    @Override
    public DataSource getResponseDataSource()
    {
        // The response always comes from the nm handler, even for documents holding only fragment
        // entries. Before the first doReset the map is empty and this throws NullPointerException.
        return ((NavigationSinkContentHandler) _sinkMap.get("nm")).getResponseDataSource();
    }

}
