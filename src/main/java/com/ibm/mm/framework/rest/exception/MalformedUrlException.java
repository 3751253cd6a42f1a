/*
 * Checked resolution exception for a badly formed request URL; it reports HTTP 400 and a title
 * taken from one fixed key with no arguments, and subclasses replace the title or status.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class MalformedUrlException extends ResolutionException
{
	private static final String messageKey = "MALFORMED_URL";

	public MalformedUrlException()
	{
		super();
	}
	
	public MalformedUrlException(Throwable cause)
	{
		super(cause);
	}

	public int getStatus()
	{
		return HttpServletResponse.SC_BAD_REQUEST;
	}

	public String getTitle(Locale locale) {
		// No arguments, so the bundle text is used verbatim.
		return Helper.getTitle(messageKey, null, locale);
	}
}
