package com.ibm.mm.util;

import java.util.Collection;
import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocalHelper {

	/**
	 * Returns the locale of the collection that best serves the wanted one: the same locale, else
	 * the first of the same language, else English, else the first one; null for an empty
	 * collection.
	 */
	public static Locale fallback(Collection<Locale> locales, Locale wanted) {
		if (locales == null || locales.isEmpty()) {
			return null;
		}
		if (wanted != null) {
			if (locales.contains(wanted)) {
				return wanted;
			}
			for (Locale locale : locales) {
				if (locale.getLanguage().equals(wanted.getLanguage())) {
					return locale;
				}
			}
		}
		for (Locale locale : locales) {
			if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				return locale;
			}
		}
		return locales.iterator().next();
	}
}
