package com.ibm.mm.framework.rest.user;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.services.RESTService;
import com.ibm.mm.framework.rest.user.exception.UserRESTMalformedUriException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Read-only REST service for users: it supports sources but not sinks.
 */
public class UserRESTService implements RESTService
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " + 
	", (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
			
	/** User model provider */
    protected final UserModelProvider userModelProvider;
    
    /** Atom XML reader to use */
    protected final AtomXMLReaderFactory iAtomFactory;
    
    /** 
     * The constructor for the UserRESTService class
     * 
     */
    public UserRESTService() {
        // get the model provider for the user REST service
        ModelProvider modelProvider = Activator.getModelProvider("com.ibm.mashups.model.user");
        // The assert is checked only when assertions are enabled. Without them, a provider of
        // another type fails at the cast with ClassCastException. A null provider passes the cast
        // and is rejected by the check below.
        assert(modelProvider instanceof UserModelProvider);
        this.userModelProvider = (UserModelProvider) modelProvider;
        if (this.userModelProvider == null)
            throw new RuntimeException();
        
        // One factory is shared by every data source this service creates.
        iAtomFactory = new AtomXMLReaderFactoryImpl();
    }
    
	/**
	 * Writing <code>User</code> objects is not supported.
	 *  
	 * @param context Encapsulated HTTP request and 
	 * required meta data for reading from or writing
	 * to <code>User</code> services
	 * @return Never returns
	 * @exception IOException Should an I/O error occur
	 * @exception UnsupportedOperationException Always
	 * @see com.ibm.mashups.rest.DataSink
	 */
	public DataSink newSink(final Context context)
	    throws IOException
	{
	    throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns a new instance of a <code>DataSource</code>
	 * to be used for processing a HTTP GET request to
	 * obtain <code>User</code> objects.
	 * 
	 * @param context Encapsulated HTTP request and 
	 * required meta data for reading from or writing
	 * to <code>User</code> services
	 * @return A new instance of a <code>DataSource</code>
	 * to be used for processing a HTTP GET request to
	 * obtain <code>User</code> objects.
	 * @exception IOException Should an I/O error occur
	 * @see com.ibm.mashups.rest.DataSource
	 */
	public DataSource newSource(final Context context)
		throws IOException 
	{
        return getDataSource(context);
	}
	
   /**
     * Get Data Source - returning UserDataSource to set up xmlreader 
     * and input source correctly 
     * @param context
     * @return User Data Source 
     * @throws IOException
     */
	private UserXmlDataSource getDataSource ( final Context context)
		throws IOException 
	{
    	// Every failure, checked or unchecked, becomes a LocalizedIOException, so callers only
    	// have to handle IOException. The narrower catches must stay above catch (Exception) for
    	// the code to compile.
    	try
        {		    
		    // A fresh source is built per call, so no feed or input-source state is shared between
		    // requests.
		    UserXmlDataSource xmlDataSource = new UserXmlDataSource( this.userModelProvider, iAtomFactory );
		    xmlDataSource.reset(context);	
		    return xmlDataSource;
	    }
    	catch (SAXException e) {
			throw new LocalizedIOException(e);
		}
    	catch ( UserRESTMalformedUriException e )
    	{
    		throw new LocalizedIOException(e);
    	}
    	catch (Exception e)
    	{
    		throw new LocalizedIOException(e);    		
    	}
	}
}
