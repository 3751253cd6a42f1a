/*
 * Unchecked exception whose title is the bundle text stored under its fixed key, with no
 * arguments; it defines no status of its own.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionRuntimeException;

import java.util.Locale;

public class CannotDeleteCommunityException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -1L;

	private static final String messageKey = "CANNOT_DELETE_COMMUINTY";

	public CannotDeleteCommunityException()
	{
		super();
	}

	public CannotDeleteCommunityException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// With null arguments Helper returns the bundle text unformatted, or the key itself when
		// the bundle or the key is missing.
		return Helper.getTitle(messageKey, null, locale);
	}
}
