/*
 * Checked exception that carries only a caller-supplied message; unlike the resolution exceptions
 * here, it has no HTTP status or localized title.
 */
package com.ibm.mm.framework.rest.fragment.exception;

public class FragmentRESTMalformedUriException extends Exception
{

	private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Creates the exception with the given message
	 */
	public FragmentRESTMalformedUriException(String msg){
		super(msg);
	}
	
}
