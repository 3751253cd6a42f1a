/*
 * Turns an Atom XML request body into a DataSource by parsing it with an Atom reader whose content
 * handler collects the result. The constructor wires one reader to one ResourceSinkContentHandler,
 * and the same pair is reused across requests. reset(Context) must therefore run before each
 * parse: it clears the handler and uses the HTTP method to decide whether parsing is skipped.
 * parse then returns null for DELETE and PUT requests; otherwise it feeds a stream source through
 * the reader and returns whatever data source the handler built.
 */
package com.ibm.mm.framework.rest.resource;

import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResourceXmlDataSink extends AbstractXmlDataSink
{
private static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme, " + ", " +
	"(C) 5724-U69 Copyright Acme Ltd. 2008" + 
	" - All Rights reserved. US Government Users" +
	" Restricted Rights - Use, duplication or disclosure restricted by" +
	" GSA ADP Schedule Contract with Acme Ltd.";

protected final NavigationModelProvider iNavigationModelProvider;
protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
protected final AtomXMLReaderFactory iAtomFactory;
	
/**
 * Reader and handler are created once in the constructor and shared by every parse call, so
 * per-request state lives in the handler until reset clears it.
 */
protected AtomXMLReader _xmlReader;
protected ResourceSinkContentHandler _resourceSinkContentHandler;
/**
 * Set by reset from the request method; true means parse returns null without reading the input.
 */
protected boolean _skipParsing;
	
public ResourceXmlDataSink(NavigationModelProvider navigationModelProvider,
		     			   NavigationModelControllerProvider navigationModelControllerProvider,
		     			   AtomXMLReaderFactory atomFactory) throws SAXException
{
	super();
	
	iNavigationModelProvider = navigationModelProvider;
	iNavigationModelControllerProvider = navigationModelControllerProvider;
	iAtomFactory = atomFactory;
	
	_xmlReader = iAtomFactory.createAtomXMLReader();
	_resourceSinkContentHandler = new ResourceSinkContentHandler(iNavigationModelProvider,
																 iNavigationModelControllerProvider,
																 iAtomFactory);
	
	// Without this link the reader's parse events would not reach the handler, and
	// getResponseDataSource would reflect nothing from the body.
	_xmlReader.setContentHandler(_resourceSinkContentHandler);
	_skipParsing = false;
}

@Override
public DataSource parse(Source source, String contentType) throws TransformerException,
															   SAXException, 
															   IOException
{
	// A DELETE or PUT request flagged by reset ends here, so callers must cope with a null result.
	if (_skipParsing)
		return null;
	
	// Only a StreamSource is read; for any other Source kind the input is ignored and the
	// handler's current data source is returned as is.
	if (source instanceof StreamSource)
    {
        StreamSource streamSource = (StreamSource) source;
        // Only the byte stream is wrapped, so a StreamSource that carries just a Reader or a
        // system id gives an InputSource with no byte stream.
        InputSource inputSource = new InputSource(streamSource.getInputStream());
        
        _xmlReader.parse(inputSource);
    }
	
	return _resourceSinkContentHandler.getResponseDataSource();
}

// reset between requests for reuse of XmlDataSink
public void reset(Context context)
{
	 try
		{
		 	// Cleared first so that a skip flag left by an earlier DELETE or PUT does not carry
		 	// over to this request.
		 	_skipParsing = false;
		 	_resourceSinkContentHandler.reset(context);
		 	
		 	// Consume the input only when it is a POST or GET method
		 	HttpServletRequest request = context.getRequest();
		
		 	// Method names are compared ignoring case, and every other method, for example GET,
		 	// POST or HEAD, leaves parsing enabled.
		 	if (request.getMethod().equalsIgnoreCase("DELETE") ||
			 	request.getMethod().equalsIgnoreCase("PUT"))             
		 	{
               _skipParsing = true;  // no data to be consumed
            }
		 	
			return;
		}
		catch (Exception e)
		{
			// unexpected, should never happen
			throw new RuntimeException(e);
		}
	}

}
