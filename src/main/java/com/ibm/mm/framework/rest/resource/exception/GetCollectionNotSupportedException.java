/*
 * Signals that a request targeted a collection rather than a single resource. The REST layer can
 * read a 403 Forbidden status from it and a localized title looked up by one fixed message key.
 */
package com.ibm.mm.framework.rest.resource.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class GetCollectionNotSupportedException extends ResolutionException
{
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, " + ", " +
		"(C) 5724-U69 Copyright Acme Ltd. 2008" + 
		" - All Rights reserved. US Government Users" +
		" Restricted Rights - Use, duplication or disclosure restricted by" +
		" GSA ADP Schedule Contract with Acme Ltd.";
	
	private static final long serialVersionUID = 1L;
	private static final String messageKey = "RESOURCE_GET_COLLECTION_UNSUPPORTED";

	public GetCollectionNotSupportedException()
	{
		super();
	}

	@Override
	public int getStatus()
	{
		return HttpServletResponse.SC_FORBIDDEN;
	}

	@Override
	public String getTitle(Locale locale)
	{
		// The null argument array means the message is looked up with no substitution values.
		return Helper.getTitle(messageKey, null, locale);
	}

}
