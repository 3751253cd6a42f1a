/*
 * Malformed-URL exception naming the offending parameter; it keeps the inherited 400 status and
 * replaces the title with a template that takes the parameter as {0}.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

public class InvalidParameterException extends MalformedUrlException
{
	private static final String messageKey = "INVALID_PARAMETER_1";

	/**
	 * May be null, in which case "null" appears in the title.
	 */
	private final String param;

	public InvalidParameterException(String param)
	{
		super();
		this.param = param;
	}

	public InvalidParameterException(Throwable cause, String param)
	{
		super(cause);
		this.param = param;
	}

	public String getTitle(Locale locale) {
		// Replaces MalformedUrlException's argument-free title.
		return Helper.getTitle(messageKey, new Object[] { getParameter() }, locale);
	}

	protected String getParameter()
	{
		return param;
	}
}
