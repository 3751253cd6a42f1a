package com.ibm.mm.framework.rest.widget;

import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.exception.MalformedUrlException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

public class WidgetRESTService implements RESTService {

	private static final String SERVICE_ID = "com.ibm.mm.framework.rest.widget";

	private static final String NO_CATALOG_MODEL_PROVIDER_MSG = "CatalogModelProvider not available for rest Service: ";

	/**
     * Writing is not supported by this service; always throws an IOException.
     */
    public DataSink newSink(Context context) throws IOException {    	

    	// This service is read-only, so every call fails whatever the context.
    	throw new IOException ("write not supported");

    }

	/**
     * Creates a widget data source initialized from the given request context.
     * A malformed request is reported as a LocalizedIOException.
     */
    public DataSource newSource(Context context) throws IOException {    	

    	// Only MalformedUrlException is converted. The source is returned only after reset has
    	// succeeded.
    	try {
    		WidgetDataSource wds = new WidgetDataSource();
    		wds.reset(context);
    		return wds;
    	} catch (MalformedUrlException e) {
    		throw new LocalizedIOException(e);
    	}
    }

  
}
