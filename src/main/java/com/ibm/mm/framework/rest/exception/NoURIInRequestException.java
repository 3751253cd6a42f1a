/*
 * Signals an unchecked resolution failure for a missing uri parameter, whose title comes from the
 * NO_URI_IN_REQUEST_ERROR_0 message key.
 */
package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Thrown when a request has no "uri" parameter; answered with 400.
 */
public class NoURIInRequestException extends ResolutionRuntimeException {

	private static final long serialVersionUID = 1L;

	private static final String messageKey = "NO_URI_IN_REQUEST_ERROR_0";

	public NoURIInRequestException() {
		super();
	}

	@Override
	public int getStatus() {
		// Overrides the 500 that ResolutionRuntimeException gives by default.
		return HttpServletResponse.SC_BAD_REQUEST;
	}

	public String getTitle(Locale locale) {
		return Helper.getTitle(messageKey, null, locale);
	}
}
