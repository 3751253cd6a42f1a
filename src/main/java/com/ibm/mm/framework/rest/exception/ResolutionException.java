package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.Localized;
import com.ibm.mashups.LocalizedStatus;

import java.util.Collection;
import java.util.Locale;

/**
 * A checked failure to resolve a request, reported to the client with its HTTP status and its
 * localized title.
 */
public abstract class ResolutionException extends Exception implements LocalizedStatus {

	private static final long serialVersionUID = 1L;

	protected ResolutionException() {
		super();
	}

	protected ResolutionException(Throwable cause) {
		super(cause);
	}

	public abstract int getStatus();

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

	/**
	 * @see ResolutionProxyException#getLocalized(Throwable)
	 */
	public static Localized getLocalized(Throwable throwable) {
		return ResolutionProxyException.getLocalized(throwable);
	}

	/**
	 * @see ResolutionProxyException#getLocalizedStatus(Localized, int)
	 */
	public static LocalizedStatus getLocalizedStatus(Localized localized, int status) {
		return ResolutionProxyException.getLocalizedStatus(localized, status);
	}
}
