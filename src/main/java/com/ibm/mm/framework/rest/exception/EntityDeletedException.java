/*
 * Abstract not-found exception for entities that existed but were removed; it changes the status
 * to 410 and uses its own key, still filling in getEntity as {0}.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public abstract class EntityDeletedException extends EntityNotFoundException
{
	private static final String messageKey = "OBJECT_DELETED_1";

	protected EntityDeletedException()
	{
		super();
	}
	
	protected EntityDeletedException(Throwable cause)
	{
		super(cause);
	}

	public int getStatus()
	{
		// 410 Gone instead of the inherited 404.
		return HttpServletResponse.SC_GONE;
	}
	
	public String getTitle(Locale locale)
	{
		// The entity comes from the subclass's getEntity implementation.
		return Helper.getTitle(messageKey, new Object[] { getEntity() }, locale);
	}
}
