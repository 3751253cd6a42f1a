/*
 * Abstract base for missing-entity errors that always reports 404; each subclass provides
 * getEntity, whose value is inserted as argument {0} of the title template.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public abstract class EntityNotFoundException extends ResolutionException
{
	private static final String messageKey = "OBJECT_NOT_FOUND_1";

	protected EntityNotFoundException()
	{
		super();
	}
	
	protected EntityNotFoundException(Throwable cause)
	{
		super(cause);
	}

	public int getStatus()
	{
		return HttpServletResponse.SC_NOT_FOUND;
	}
	
	/**
	 * Whatever this returns is passed to MessageFormat, which formats it with its default rules,
	 * for example calling toString on an object that is not a number, date or string.
	 */
	protected abstract Object getEntity();
	
	public String getTitle(Locale locale)
	{
		return Helper.getTitle(messageKey, new Object[] { getEntity() }, locale);
	}
}
