/*
 * Unchecked exception that supplies only a title resolved from one fixed bundle key.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

public class NoNavigationModelImplException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -678318888432135728L;

	private static final String messageKey = "NO_NAVIGATION_MODEL_IMPL";

	public NoNavigationModelImplException()
	{
		super();
	}

	public NoNavigationModelImplException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// Returns the bundle text unformatted, or the key when the lookup fails.
		return Helper.getTitle(messageKey, null, locale);
	}
}
