package com.ibm.mashups;

import java.util.Collection;
import java.util.Locale;

/**
 * An object with titles and descriptions per locale.
 */
public interface Localized {

	String getTitle(Locale locale);

	String getDescription(Locale locale);

	Collection<Locale> getLocales();
}
