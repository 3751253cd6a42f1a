/*
 * Unchecked exception whose title is resolved from a single fixed bundle key without arguments; it
 * adds no status or fields, so everything else comes from ResolutionRuntimeException.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionRuntimeException;

import java.util.Locale;

public class NoCommunityModelControllerImplException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -678318888432135728L;

	private static final String messageKey = "NO_COMMUNITY_MODEL_CONTROLLER_IMPL";

	public NoCommunityModelControllerImplException()
	{
		super();
	}

	public NoCommunityModelControllerImplException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// Null arguments mean the bundle text is returned as-is, falling back to the key string
		// when the lookup fails.
		return Helper.getTitle(messageKey, null, locale);
	}
}
