/*
 * Feeds a request body to FragmentSinkContentHandler so it is stored as a navigation page's layout
 * fragment. reset must run first: it derives the target node ID from the request URI and resets
 * the handler. For DELETE it makes both parse methods return null. The InputStream parse wraps the
 * raw body in synthetic Atom entry events carrying that ID. The Source parse runs an Atom document
 * through the Atom reader. Both return the handler's response data source.
 */
package com.ibm.mm.framework.rest.fragment;

import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;
import com.ibm.mm.xml.utils.AttributesImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FragmentXmlDataSink extends AbstractXmlDataSink {
	protected final NavigationModelProvider iNavigationModelProvider;
	protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
	protected final AtomXMLReaderFactory iAtomFactory;
	protected AtomXMLReader _xmlReader;
	protected FragmentSinkContentHandler _fragmentSinkContentHandler;
    protected boolean _skipParsing;
	protected String targetNodeID;

	private final AttributesImpl attributes = new AttributesImpl();

	public FragmentXmlDataSink(
			NavigationModelProvider navModelProvider,
			NavigationModelControllerProvider navModelControllerProvider,
			AtomXMLReaderFactory atomXmlFactory) throws SAXException
	{
		iNavigationModelProvider = navModelProvider;
		iNavigationModelControllerProvider = navModelControllerProvider;
		iAtomFactory = atomXmlFactory;
		_xmlReader = iAtomFactory.createAtomXMLReader();
		_fragmentSinkContentHandler = new FragmentSinkContentHandler(iNavigationModelProvider, iNavigationModelControllerProvider);
		// The reader sends every SAX event to the one handler, which parse(InputStream) also
		// drives directly.
		_xmlReader.setContentHandler(_fragmentSinkContentHandler);
        _skipParsing = false;
	}

    
	public DataSource parse(InputStream in, String aContentType)
	throws TransformerException, SAXException, IOException {
        if (_skipParsing) {
            return null;            
        } else {
        	ContentHandler cHandler = _fragmentSinkContentHandler;
        	cHandler.startDocument();
        	// The entry and id elements are started with null attributes.
        	cHandler.startElement("http://www.w3.org/2005/Atom", "entry", "atom:entry", null);
        	cHandler.startElement("http://www.w3.org/2005/Atom", "id", "atom:id", null);
        	// The handler reads the page ID from this text through Utils.parseAtomEntryId.
        	String content = "fragment:id:" + targetNodeID;
        	cHandler.characters(content.toCharArray(), 0, content.length());
        	cHandler.endElement("http://www.w3.org/2005/Atom", "id", "atom:id");

        	attributes.clear();
			// The html type marks the content element that the handler captures as fragment
			// markup.
			attributes.addAttribute("type", "html");
        	cHandler.startElement("http://www.w3.org/2005/Atom", "content", "atom:content", attributes);
        	
        	StringBuilder sb = new StringBuilder();
        	
        	try
        	{
        		// The body is read as it is, line breaks included. The stream is closed even if
        		// reading fails.
        		BufferedReader breader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        		char[] buffer = new char[4096];
        		int read;
        		// The body is decoded as UTF-8 in 4096-character chunks.
        		while ((read = breader.read(buffer)) != -1)
        		{
        			sb.append(buffer, 0, read);
        		}
        	}
        	finally
        	{
        		in.close();
        	}
        	
        	content = sb.toString();
    		// The whole body arrives in one characters call, which the handler writes to its
    		// content buffer.
    		cHandler.characters(content.toCharArray(), 0, content.length());
        	cHandler.endElement("http://www.w3.org/2005/Atom", "content", "atom:content");
    		
        	cHandler.endElement("http://www.w3.org/2005/Atom", "entry", "atom:entry");
        	cHandler.endDocument();
            return _fragmentSinkContentHandler.getResponseDataSource();
		}
	}


	@Override
	public DataSource parse(Source aSource, String aContentType) throws TransformerException, SAXException, IOException {
		if (_skipParsing) {
			return null;
		} else {
			// Only StreamSource inputs are parsed
			if (aSource instanceof StreamSource) {
				StreamSource source = (StreamSource) aSource;
				InputSource input = new InputSource(source.getInputStream());
				_xmlReader.parse(input);
			}

			return _fragmentSinkContentHandler.getResponseDataSource();
		}
	}

    public void reset(Context context) {
		targetNodeID = null;		
		String targetNode = null;
		try {
			targetNode = Utils.getTargetNode(context);
		} catch (NavigationRESTMalformedUriException urimue) {}
		if (targetNode != null) {
			// A trailing page path is cut off: "abc/index.html" becomes "abc". A target that
			// begins with "/index.html" gives 0 and is kept whole.
			int i = targetNode.indexOf("/index.html");
			if (i > 0) {
				targetNodeID = targetNode.substring(0, i);
			} else {
				targetNodeID = targetNode;
			}
		}
    	
        try {

			_skipParsing = false;
			// Resetting the handler first gives it the request's controller before any parse.
			_fragmentSinkContentHandler.reset(context);

			// Skip parsing if expected method is DELETE
            if (context.getRequest().getMethod().equalsIgnoreCase("DELETE")) {
            	_skipParsing = true;
            }

        } catch (Exception e) {
            // reset declares no checked exceptions, so handler failures are wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
		}
    }
}
