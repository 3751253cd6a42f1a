package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.Localized;
import com.ibm.mashups.LocalizedStatus;

import java.util.Locale;

/**
 * Stands for a throwable or a localized object that carries no status of its own: its title is
 * the localized one, else the throwable's message.
 */
public class ResolutionProxyException extends ResolutionException {

	private static final long serialVersionUID = 1L;

	private final Localized localized;
	private final int status;

	private ResolutionProxyException(Localized localized, int status, Throwable cause) {
		super(cause);
		this.localized = localized;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle(Locale locale) {
		if (localized != null) {
			return localized.getTitle(locale);
		}
		Throwable cause = getCause();
		return (cause.getMessage() != null) ? cause.getMessage() : cause.getClass().getName();
	}

	/**
	 * Returns the first localized throwable in the cause chain of the given one, else a localized
	 * object whose title is the given throwable's message.
	 */
	public static Localized getLocalized(Throwable throwable) {
		for (Throwable t = throwable; t != null; t = t.getCause()) {
			if (t instanceof Localized) {
				return (Localized) t;
			}
		}
		return new ResolutionProxyException(null, LocalizedIOException.SC_DEFAULT, throwable);
	}

	/**
	 * Returns the localized object itself when it has a status, else one with the given status.
	 */
	public static LocalizedStatus getLocalizedStatus(Localized localized, int status) {
		if (localized instanceof LocalizedStatus) {
			return (LocalizedStatus) localized;
		}
		return new ResolutionProxyException(localized, status, null);
	}
}
