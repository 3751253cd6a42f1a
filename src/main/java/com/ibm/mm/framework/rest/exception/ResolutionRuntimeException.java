package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.LocalizedStatus;

import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * An unchecked failure to resolve a request, reported to the client with its HTTP status, 500
 * unless a subclass tells otherwise, and its localized title.
 */
public abstract class ResolutionRuntimeException extends RuntimeException implements LocalizedStatus {

	private static final long serialVersionUID = 1L;

	protected ResolutionRuntimeException() {
		super();
	}

	protected ResolutionRuntimeException(Throwable cause) {
		super(cause);
	}

	public int getStatus() {
		return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	}

	public abstract String getTitle(Locale locale);

	public String getDescription(Locale locale) {
		return getTitle(locale);
	}

	public Collection<Locale> getLocales() {
		return Helper.getLocales();
	}

	@Override
	public String getMessage() {
		return getTitle(Helper.getDefaultLocale());
	}
}
