/*
 * Connects an Atom XML reader to a NavigationSinkContentHandler, so that parsing a request body
 * applies it to the navigation model. reset must come before parse for each request: it resets the
 * handler, which deletes the node itself for DELETE, and then sets the flag that makes parse
 * return null without reading. For other requests parse feeds a StreamSource to the reader and
 * returns the handler's response data source.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NavigationXmlDataSink extends AbstractXmlDataSink {

	private final static String COPYRIGHT = 
  		"Licensed Materials - Property of Example Corp, " + //$NON-NLS-1$
    	", " + //$NON-NLS-1$
    	"(C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. " + //$NON-NLS-1$
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$  

	protected final NavigationModelProvider iNavigationModelProvider;
	protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
	protected final AtomXMLReaderFactory iAtomFactory;
	protected AtomXMLReader _xmlReader;
	protected NavigationSinkContentHandler _navigationSinkContentHandler;
	// set for DELETE requests, which carry no body to parse
	protected boolean _skipParsing;

	public NavigationXmlDataSink(NavigationModelProvider iNavigationModelProvider,
			NavigationModelControllerProvider iNavigationModelControllerProvider,
			AtomXMLReaderFactory iAtomFactory) throws SAXException {

		this.iNavigationModelProvider = iNavigationModelProvider;
		this.iNavigationModelControllerProvider = iNavigationModelControllerProvider;
		this.iAtomFactory = iAtomFactory;
		// One reader and one handler are built per sink and reused across requests through reset.
		_xmlReader = this.iAtomFactory.createAtomXMLReader();
		_navigationSinkContentHandler = new NavigationSinkContentHandler(this.iNavigationModelProvider,
				this.iNavigationModelControllerProvider, this.iAtomFactory);
		_xmlReader.setContentHandler(_navigationSinkContentHandler);
		_skipParsing = false;
	}

	public DataSource parse(Source source, String contentType) throws TransformerException, SAXException, IOException {
		if (_skipParsing)
			return null;
		// Sources of any other kind are not read, but the response data source is still returned.
		if (source instanceof StreamSource) {
			StreamSource streamSource = (StreamSource) source;
			InputSource inputSource = new InputSource(streamSource.getInputStream());
			_xmlReader.parse(inputSource);
		}
		return _navigationSinkContentHandler.getResponseDataSource();
	}

	public void reset(Context context) {
		// Checked exceptions from the handler's reset are rethrown unchecked, because this method
		// declares none.
		try {
			_skipParsing = false;
			_navigationSinkContentHandler.reset(context);
			// The flag is set only after the handler reset, which has already deleted the target
			// node.
			if (context.getRequest().getMethod().equalsIgnoreCase("DELETE")) { //$NON-NLS-1$
				_skipParsing = true;
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
