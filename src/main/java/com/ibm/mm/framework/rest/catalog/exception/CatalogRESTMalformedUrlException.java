/*
 * Reports a malformed catalog REST URL and can carry a message key with insert values. getTitle
 * builds the title from that key when one was given, and otherwise falls back to the inherited
 * title for the locale.
 */
package com.ibm.mm.framework.rest.catalog.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.MalformedUrlException;

import java.util.Locale;

public class CatalogRESTMalformedUrlException extends MalformedUrlException {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";
	
	private String key = null;
	private Object[] atts = null; 
	public CatalogRESTMalformedUrlException(){
		super();
	}
	
	public CatalogRESTMalformedUrlException(Throwable e) {
		super(e);
	}
	
	/**
	 * Key-based variant: the title is built later, in getTitle, from this key and these inserts
	 * for the caller's locale.
	 */
	public CatalogRESTMalformedUrlException(String key, Object[] atts){
		super();
		this.key = key;
		this.atts = atts;
	}
	
	/**
	 * Keeps the cause and the key but leaves atts null, so the title is built from the key with no
	 * inserts.
	 */
	public CatalogRESTMalformedUrlException(String key, Throwable e){
		super(e);
		this.key = key;
	}
	
	public String getTitle(Locale locale){
		if ( key != null ) {
			return Helper.getTitle( key,atts,locale );
		} else {
			return super.getTitle(locale);
		}
	}
	
	
	
}
