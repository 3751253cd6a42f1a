package com.ibm.mm.framework.rest.exception;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Thrown when a request without a signed-in user asks for a service that is not public; answered
 * with 401.
 */
public class NotAuthorizedException extends ResolutionRuntimeException {

	private static final long serialVersionUID = 1L;

	private static final String messageKey = "USER_NOT_AUTHORIZED_ERROR_1";

	public NotAuthorizedException() {
		super();
	}

	@Override
	public int getStatus() {
		return HttpServletResponse.SC_UNAUTHORIZED;
	}

	public String getTitle(Locale locale) {
		return Helper.getTitle(messageKey, new Object[] { "Anonymous" }, locale);
	}
}
