/*
 * Exposes the navigation model over REST. The constructor looks up the navigation model provider
 * and controller provider once. Each request then gets a new XML data sink or source built from
 * them and reset with the request context. Failures while building either one are rethrown as
 * LocalizedIOException.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.ModelControllerProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

import org.xml.sax.SAXException;

public class NavigationRESTService implements RESTService {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , " //$NON-NLS-1$
                                          + "(C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. " //$NON-NLS-1$
                                          + "US Government Users Restricted Rights - " //$NON-NLS-1$
                                          + "Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
                                          + "Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Both providers are looked up under the navigation model key, and construction throws
     * RuntimeException if either is missing, so neither field is null after construction.
     */
    protected final NavigationModelProvider iNavigationModelProvider;
    protected final NavigationModelControllerProvider iNavigationModelControllerProvider;

    /**
     * One factory shared by every sink and source that this service creates.
     */
    protected final AtomXMLReaderFactory iAtomFactory;

    public NavigationRESTService() {
        ModelProvider modelProvider = Activator.getModelProvider("com.ibm.mashups.model.navigation");
        if (modelProvider==null) {
        	throw new RuntimeException("No Navigation Model implementation provided"); //$NON-NLS-1$
       	}
      	// This type check runs only with assertions enabled; otherwise a provider of the wrong
      	// type fails at the cast with ClassCastException.
      	assert (modelProvider instanceof NavigationModelProvider);
      	iNavigationModelProvider = (NavigationModelProvider)modelProvider;

      	ModelControllerProvider modelControllerProvider = Activator.getModelControllerProvider("com.ibm.mashups.model.navigation");
      	if (modelControllerProvider==null)
      		throw new RuntimeException("No Navigation Model Controller implementation provided"); //$NON-NLS-1$
       	assert (modelControllerProvider instanceof NavigationModelControllerProvider);
      	iNavigationModelControllerProvider = (NavigationModelControllerProvider)modelControllerProvider;

      	iAtomFactory = new AtomXMLReaderFactoryImpl();
    }

	/**
	 * Builds a sink from both providers and the shared factory, so changes can be written through
	 * the controller provider; a SAXException during setup becomes a LocalizedIOException.
	 */
	public DataSink newSink(Context context) throws IOException {
        if (this.iNavigationModelControllerProvider == null)
            return null;

        try {
            NavigationXmlDataSink sink=new NavigationXmlDataSink(
                    iNavigationModelProvider,
                    iNavigationModelControllerProvider,
                    iAtomFactory);
            sink.reset(context);
            return sink;
        } catch (SAXException e) {
            throw new LocalizedIOException(e);
        }
	}

	/**
	 * Builds a source from the model provider alone. Any exception from its construction or reset,
	 * including a malformed URI, is wrapped in LocalizedIOException.
	 */
	public DataSource newSource(Context context) throws IOException {
		try {
		    NavigationXmlDataSource source = new NavigationXmlDataSource(iNavigationModelProvider, iAtomFactory);
            source.reset(context);
            return source;
        } catch (SAXException e) {
            throw new LocalizedIOException(e);
        } catch (NavigationRESTMalformedUriException e) {
            throw new LocalizedIOException(e);
        } catch (Exception e) {
            throw new LocalizedIOException(e);
        }
	}
}
