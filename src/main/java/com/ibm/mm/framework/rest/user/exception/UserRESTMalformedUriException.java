/*
 * Checked exception carrying only a message; the user data source's reset declares it, and the
 * REST service catches it and rewraps it as a localized IOException.
 */
package com.ibm.mm.framework.rest.user.exception;

public class UserRESTMalformedUriException
    extends Exception
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " + 
	    ", (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * 
     * @param message
     */
    public UserRESTMalformedUriException( String message)
    {
        super(message);
    }    
}
