/*
 * Unchecked exception whose localized title comes from one fixed bundle key with no arguments;
 * only the title is overridden, so any status comes from the superclass.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionRuntimeException;

import java.util.Locale;

public class CannotResetSinkContentHandlerException extends ResolutionRuntimeException
{
	private static final long serialVersionUID = -678318888432135728L;

	private static final String messageKey = "CANNOT_RESET_COMMUINTY_SINK";

	public CannotResetSinkContentHandlerException()
	{
		super();
	}

	public CannotResetSinkContentHandlerException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// Passing null arguments skips MessageFormat, so the bundle text is returned verbatim, or
		// the key itself when no entry is found.
		return Helper.getTitle(messageKey, null, locale);
	}
}
