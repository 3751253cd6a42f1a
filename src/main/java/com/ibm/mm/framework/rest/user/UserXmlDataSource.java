package com.ibm.mm.framework.rest.user;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.user.exception.UserRESTInputException;
import com.ibm.mm.framework.rest.user.exception.UserRESTMalformedUriException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Pairs a UserFeed reader with a UserInputSource. Both are created once and re-bound to each
 * request by reset(Context).
 */
public class UserXmlDataSource extends AbstractXmlDataSource
{
     
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
		", (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/** Input source for processing HTTP GET */
	private final UserInputSource iUserInputSource;
   
	/** Users model provider */
    private final UserModelProvider _userModelProvider;
    
    /** Atom reader */
    private final XMLReader iUserXmlReader;
    
    /** Identification Service */
    protected IdentificationService idService;
    
    /** The constructor for the UserXmlDataSource class.  
     * @param userModelProvider User model provider to read from
     * @param atomFactory Factory for the Atom XML reader
     * @throws SAXException Should a SAX parse error occur
     */
    public UserXmlDataSource(final UserModelProvider userModelProvider, final AtomXMLReaderFactory atomFactory )
    	throws SAXException 
    {
        // create the XML reader
     	 
    	iUserXmlReader  = new UserFeed(atomFactory);    	
        // getInputSource returns this same instance for the life of the data source, so its
        // per-request state changes only through reset.
        iUserInputSource      = new UserInputSource();
        
        // set the model provider
        _userModelProvider = userModelProvider;
    }
    
	/**
	 * Returns the input source for the user feed
	 * 
	 * @return The </code>InputSource</code> for processing the user feed
	 * @exception IOException If an I/O error occurs
	 */ 
	public InputSource getInputSource() throws IOException
	{
		return iUserInputSource;
	}
	
	/**
	 * Returns the XMLReader for the user feed
	 * 
	 * @return The </code>XMLReader</code> for processing the user feed
	 * @exception IOException If an I/O error occurs
	 */ 
	public XMLReader getXmlReader() throws IOException
	{
		return iUserXmlReader;
	}

	@Override
	public String getContentType() {
		return "application/atom+xml";
	}


	/**
	 * Returns the URI the source points to
	 * 
	 * @return  Always <code>null</code>
	 * @throws URISyntaxException If the syntax of the returned URI is violated
	 */ 
	@Override
	public URI getURI() throws URISyntaxException
	{
		return null;
	}
	
	/**
	 * Returns the timestamp the user feed is created at
	 * 
	 * @return Always <code>null</code> as it is unknown
	 */ 
	@Override
	public Date getCreated()
	{
		return null;
	}
	
	/**
	 * Returns the last modification time of the user feed
	 * 
	 * @return Always <code>null</code> as it is unknown
	 */
	@Override
	public Date getLastModified()
	{
		return null;
	}
		
	/**
	 * Returns the expiration date of the resource
	 * The method always returns null
	 * 
	 * @return  The expiration date  or <code>null</code> if it
	 * doesn't apply
	 */   
	@Override
	public Date getExpiration()
	{
		return null;
	}

	/**
	 * Returns additional name/value pairs of information about the 
	 * data source that is being written into the feed as metadata
	 * The method always returns null
	 * 
	 * @return  The additional name/value pairs
	 */
	@Override
	public Map<String,String[]> getParameters()
	{
		return null;
	}
	
	/**
	 * Reset the feed and the input source for a new request
	 * @param context
	 * @throws UserRESTMalformedUriException
	 * @throws ObjectNotFoundException
	 * @throws UserRESTInputException
	 * @throws UnsupportedEncodingException
	 */
    public void reset(final Context context)
        throws UserRESTMalformedUriException, ObjectNotFoundException, UserRESTInputException, UnsupportedEncodingException
    {        
        // This must come first because it clears users and groups cached by an earlier request
        // before the new request, options and provider are set.
        iUserInputSource.reset();
        
        // Reset the Feed with the context
        ( (UserFeed) iUserXmlReader ).setContext(context);
        
        // reset the input source with the current servlet request
        iUserInputSource.setRequest( context.getRequest() );
        
        // add the feed options to the input source
        iUserInputSource.setUserFeedOptions( new UserFeedOptions( context ) );
        // add the userModelProvider to the input source
        iUserInputSource.setUserModelProvider(_userModelProvider);  
    }

    /**
	 * Closes the data source.
	 * This method has no implementation
	 */
	@Override
	public void dispose() 
	{
	}

}
