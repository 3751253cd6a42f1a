/*
 * Unchecked exception whose only behavior is a localized title read from one fixed key without
 * arguments.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

public class NoNavigationModelControllerImplException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -678318888432135728L;

	private static final String messageKey = "NO_NAVIGATION_MODEL_CONTROLLER_IMPL";

	public NoNavigationModelControllerImplException()
	{
		super();
	}

	public NoNavigationModelControllerImplException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// Null arguments skip formatting; if the key cannot be found, the key itself is returned.
		return Helper.getTitle(messageKey, null, locale);
	}
}
