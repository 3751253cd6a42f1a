/*
 * Entry point of the resource REST service. The constructor looks up the navigation model and
 * controller providers and builds one Atom reader factory, and newSink and newSource hand these to
 * a fresh data sink or source for each call. Each new object is reset with the request context
 * before it is returned. Checked failures during creation come back as LocalizedIOException, so
 * callers deal only with IOException.
 */
package com.ibm.mm.framework.rest.resource;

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
import com.ibm.mm.framework.rest.exception.NoNavigationModelControllerImplException;
import com.ibm.mm.framework.rest.exception.NoNavigationModelImplException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.resource.exception.GetCollectionNotSupportedException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * This DataServiceProvider handles a REST flow. A REST URI directly
 * indicates a resource ID.
 *
 * The URI resource ID is passed as a regular URI parameter.
 */
public class ResourceRESTService implements RESTService
{
	private static final String COPYRIGHT =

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
		

    protected final NavigationModelProvider iNavigationModelProvider;
    protected final NavigationModelControllerProvider iNavigationModelControllerProvider;

    protected final AtomXMLReaderFactory iAtomFactory;

    public ResourceRESTService()
    {
        // navigation
        ModelProvider modelProvider = Activator.getModelProvider("com.ibm.mashups.model.navigation");
        // Without a navigation model provider the constructor throws, so no service exists without
        // one.
        if (modelProvider == null)
            throw new NoNavigationModelImplException();

        // This is checked only with assertions enabled; otherwise a provider of the wrong type
        // fails at the cast.
        assert modelProvider instanceof NavigationModelProvider;
        iNavigationModelProvider = (NavigationModelProvider) modelProvider;

        ModelControllerProvider modelControllerProvider = Activator.getModelControllerProvider("com.ibm.mashups.model.navigation");
        if (modelControllerProvider == null)
            throw new NoNavigationModelControllerImplException();

        // As above, a controller provider of the wrong type fails at the cast when assertions are
        // off.
        assert modelControllerProvider instanceof NavigationModelControllerProvider;
        iNavigationModelControllerProvider = (NavigationModelControllerProvider) modelControllerProvider;

        // One factory instance is shared by every sink and source this service creates.
        iAtomFactory = new AtomXMLReaderFactoryImpl();
    }

    @Override
    public DataSink newSink(Context context) throws IOException
    {
        // No navigationmodelcontroller, then don't offer the sink
        if (iNavigationModelControllerProvider == null)
            return null;

        try
        {
            // Each call builds a new sink, and reset binds it to this request's context before it
            // is handed out.
            ResourceXmlDataSink dataSink = new ResourceXmlDataSink(iNavigationModelProvider, iNavigationModelControllerProvider, iAtomFactory);
            dataSink.reset(context);

            return dataSink;
        }
        catch (SAXException e)
        {
        	// A SAXException from building or resetting the sink is wrapped, so callers handle
        	// only IOException.
        	throw new LocalizedIOException(e);
        }
    }

    @Override
    public DataSource newSource(Context context) throws IOException
    {
        try
        {
            // Unlike the sink, the source gets no controller provider.
            ResourceXmlDataSource dataSource = new ResourceXmlDataSource(iNavigationModelProvider, iAtomFactory);
            // Construction or reset can fail with the exceptions caught below.
            dataSource.reset(context);
            return dataSource;
        }
        catch (SAXException e)
        {
        	throw new LocalizedIOException(e);
        }
        catch (GetCollectionNotSupportedException e)
        {
        	// This exception is also passed as the second argument, unlike in the other catches.
        	throw new LocalizedIOException(e, e);
        }
        catch (NavigationRESTMalformedUriException e)
        {
        	throw new LocalizedIOException(e);
        }
        catch (Exception e)
        {
        	// Any other Exception, unchecked ones included, is wrapped too, so newSource reports
        	// such failures only as IOException.
        	throw new LocalizedIOException(e);
        }
    }
}
