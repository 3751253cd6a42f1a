package com.ibm.mashups.rest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

/**
 * Content that a REST service answers a request with.
 */
public interface DataSource {

	String getContentType();

	/**
	 * Returns when the content expires, or null when it must not be cached.
	 */
	Date getExpiration();

	/**
	 * Returns the Cache-Control directive to send, or null for the default one.
	 */
	String getCacheDirective();

	Date getLastModified();

	Date getCreated();

	Map<String, String[]> getParameters();

	URI getURI() throws URISyntaxException;

	/**
	 * Releases what the source holds; it is not used afterwards.
	 */
	void dispose();
}
