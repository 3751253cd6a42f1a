package com.ibm.mm.framework.rest;

import java.util.Locale;

/**
 * Constants of the REST framework.
 */
public interface Constants {

	/** The locale of texts given without one. */
	Locale DEFAULT_LOCALE = Locale.ENGLISH;
}
