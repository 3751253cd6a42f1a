/*
 * Malformed-URL exception for a REST service that could not be found; it replaces the inherited
 * 400 with 404 and the inherited key-only title with one that inserts the parameter.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class AddressedRestServiceMissingException extends MalformedUrlException
{
	private static final String messageKey = "ADDRESSED_REST_SERVICE_MISSING_ERROR_1";

	/**
	 * Inserted as argument {0}; null is rendered as "null" by MessageFormat.
	 */
	private final String param;

	public AddressedRestServiceMissingException(String param)
	{
		super();
		this.param = param;
	}

	public AddressedRestServiceMissingException(Throwable cause, String param)
	{
		super(cause);
		this.param = param;
	}

	public String getTitle(Locale locale) {
		// Overrides MalformedUrlException's title, which would ignore the parameter.
		return Helper.getTitle(messageKey, new Object[] { getParameter() }, locale);
	}

	protected String getParameter()
	{
		return param;
	}

	public int getStatus()
	{
		// Overrides the inherited 400 so this case reports 404.
		return HttpServletResponse.SC_NOT_FOUND;
	}
}
