/*
 * Unchecked exception that only supplies a localized title, looked up under one fixed key with no
 * arguments, and otherwise behaves as its superclass.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionRuntimeException;

import java.util.Locale;

public class NoCommunityModelImplException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -678318888432135728L;

	private static final String messageKey = "NO_COMMUNITY_MODEL_IMPL";

	public NoCommunityModelImplException()
	{
		super();
	}

	public NoCommunityModelImplException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// No arguments are formatted; a missing bundle or key yields the key text itself.
		return Helper.getTitle(messageKey, null, locale);
	}
}
