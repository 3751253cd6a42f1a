package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.CatalogCategoryModelControllerProvider;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CatalogXmlDataSink extends AbstractXmlDataSink {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor, "
            + ", "
            + "(C) 5724-U69 "
            + "Copyright Example Vendor Inc. 2008 - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Vendor Inc.";

    private final CatalogCategoryModelProvider _catalogModelProvider;
    private final CatalogCategoryModelControllerProvider _catalogModelControllerProvider;

    private final AtomXMLReaderFactory _atomXMLReaderFactory;

    /**
     * The SAX reader used to parse the Atom feed.
     */
    private final AtomXMLReader _xmlReader;

    /**
     * The SAX content handler that receives the parsing events and provides the resulting DataSource.
     */
    private final CatalogSinkContentHandler _catalogSinkContentHandler;

    //a flag that tells the sink to skip the parsing of the XML, set for DELETE requests
    private boolean _skipParsing;

    public CatalogXmlDataSink(CatalogCategoryModelProvider modelProvider,
                              CatalogCategoryModelControllerProvider controllerProvider,
                              AtomXMLReaderFactory atomFactory) throws SAXException {

        _catalogModelProvider = modelProvider;
        _catalogModelControllerProvider = controllerProvider;

        _atomXMLReaderFactory = atomFactory;

        // The reader and its handler are created once per sink and reused, so the handler carries
        // per-request state and reset must run before each parse.
        _xmlReader = _atomXMLReaderFactory.createAtomXMLReader();
        _catalogSinkContentHandler =
            new CatalogSinkContentHandler(_catalogModelProvider, _catalogModelControllerProvider, _atomXMLReaderFactory);

        // Set the content handler on the XMLReader
        _xmlReader.setContentHandler(_catalogSinkContentHandler);
        _skipParsing = false;
    }

    /**
     * Parses the xml source.
     * 
     * @return the DataSource of the results, or null if parsing is skipped
     * @throws TransformerException
     * @throws SAXException
     * @throws IOException
     */
    @Override
    public DataSource parse(Source source, String contentType) throws TransformerException, SAXException, IOException {
        if (_skipParsing) {
            return null;
        }
        if (source instanceof StreamSource) {
            StreamSource stream = (StreamSource) source;
            InputSource inputSource = new InputSource(stream.getInputStream());
            // Only a StreamSource is parsed. Any other source returns whatever the handler
            // currently holds, without reading the input.
            _xmlReader.parse(inputSource);
        }
        return _catalogSinkContentHandler.getResponseDataSource();

    }
    
    public void reset(Context context) throws CatalogRESTMalformedUrlException {		
        try {					
			//if we already set the flag, we reset it to false for every request
			_skipParsing = false;
    		_catalogSinkContentHandler.reset(context);	
    		
    		HttpServletRequest request = context.getRequest();
    		
    		// The method is compared ignoring case. A DELETE sets the flag, so parse returns null
    		// without reading the body.
    		String method = request.getMethod();
    		//for deletes, the data source, always needs to be skipped
    		if(method.equalsIgnoreCase("DELETE"))
    			_skipParsing = true;
        } catch (Exception e) {
           // Every failure, including the declared CatalogRESTMalformedUrlException, leaves this
           // method as an unchecked RuntimeException.
           throw new RuntimeException(e);
        }
    }
}
