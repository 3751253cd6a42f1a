/*
 * Creates the readers and writers that the REST layer uses to serve and update the catalog model.
 * The constructor looks up the catalog model provider and the model controller provider once, and
 * creates one Atom reader factory. These three objects are then shared by every sink and source
 * this service builds. newSink returns an XML sink for write requests. newSource returns an entry
 * source or a category source for reads, chosen from the request URI. Each checked failure is
 * wrapped in a LocalizedIOException, so callers only ever see the IOException declared by the
 * interface.
 */
package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.provider.CatalogCategoryModelControllerProvider;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mashups.model.provider.ModelControllerProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.catalog.category.CatalogCategoryXmlDataSource;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;
import java.net.URISyntaxException;

import org.xml.sax.SAXException;

public class CatalogRESTService implements RESTService {
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    private static LogMgr logger = Log.get(CatalogRESTService.class);
    /**
     * Set once in the constructor and passed to every sink and source created afterwards, so all
     * requests handled by one service instance work against the same providers.
     */
    protected final CatalogCategoryModelProvider iCatalogModelProvider;
    protected final CatalogCategoryModelControllerProvider iCatalogModelControllerProvider;
    protected final AtomXMLReaderFactory iAtomFactory;
    
    public CatalogRESTService(){
        // Both lookups use the same model key. A missing registration throws at construction, so a
        // service instance can never exist without a catalog model.
        ModelProvider oModelProvider = Activator.getModelProvider("com.ibm.mashups.model.catalog");//$NON-NLS-1$
        if (null == oModelProvider)
            throw new RuntimeException("No Catalog Model implementation provided");//$NLS-Non-Externalized Translation$
        // This assert only runs when assertions are enabled. Without it, a provider of the wrong
        // type fails on the cast below with a ClassCastException instead.
        assert(oModelProvider instanceof CatalogCategoryModelProvider);
        iCatalogModelProvider = (CatalogCategoryModelProvider) oModelProvider;
        
        ModelControllerProvider oCatalogModelControllerProvider = Activator.getModelControllerProvider("com.ibm.mashups.model.catalog");//$NON-NLS-1$
        if (null == oCatalogModelControllerProvider)
            throw new RuntimeException("No Catalog Model Controller implementation provided");//$NLS-Non-Externalized Translation$
        assert(oCatalogModelControllerProvider instanceof CatalogCategoryModelControllerProvider);
        iCatalogModelControllerProvider = (CatalogCategoryModelControllerProvider) oCatalogModelControllerProvider;
        // A single factory instance, handed to each sink and source instead of being created per
        // request.
        iAtomFactory = new AtomXMLReaderFactoryImpl();
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.framework.rest.services.RESTService#newSink(com.ibm.mm.framework.rest.Context)
     */
    public DataSink newSink(Context context) throws IOException {
        try {
            CatalogXmlDataSink oSink = new CatalogXmlDataSink(iCatalogModelProvider, iCatalogModelControllerProvider, iAtomFactory);
            // The sink is bound to this request's context before it is returned, so callers get a
            // sink that is ready to receive data.
            oSink.reset(context);
            return oSink;
        } catch (SAXException e) {
            // Parser setup failures and malformed catalog URLs are both reported as IOException,
            // which is what the interface allows.
            throw new LocalizedIOException(e);
        } catch (CatalogRESTMalformedUrlException e) {
			throw new LocalizedIOException(e);
		}
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.framework.rest.services.RESTService#newSource(com.ibm.mm.framework.rest.Context)
     */
    public DataSource newSource(Context context) throws IOException {
        try {
        	AbstractXmlDataSource oSource = null;
        	// URIs containing '@' address a catalog entry, all others a category
        	if(context.getURIFromParameter().toString().contains("@")) {
                // An address containing '@' goes to the entry source; any other address, including
                // one without a category, goes to the category source.
                CatalogXmlDataSource oCatalogDataSource;
				oCatalogDataSource = new CatalogXmlDataSource(iCatalogModelProvider, iAtomFactory);
	            oCatalogDataSource.reset(context);
	            oSource = oCatalogDataSource;
        	} else {
        		CatalogCategoryXmlDataSource oCatalogCategoryDataSource = new CatalogCategoryXmlDataSource(iCatalogModelProvider, iAtomFactory);
        		oCatalogCategoryDataSource.reset(context); 
        		oSource = oCatalogCategoryDataSource;
        	}
            // Both branches assign oSource, so this never returns null.
            return oSource;
        } catch (SAXException e) {
            // A missing catalog object, a malformed URL and an unparsable URI are all reported as
            // IOException, the same as parser errors.
            throw new LocalizedIOException(e);
        } catch (ObjectNotFoundException e) {
			throw new LocalizedIOException(e);
		} catch (CatalogRESTMalformedUrlException e) {
			throw new LocalizedIOException(e);
		} catch (URISyntaxException e) {
			throw new LocalizedIOException(e);
		}
    }

}
