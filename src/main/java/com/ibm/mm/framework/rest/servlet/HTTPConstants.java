package com.ibm.mm.framework.rest.servlet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Defines useful constants.
 */
public interface HTTPConstants {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme, , " +  //$NON-NLS-1$
															"(C) 5724-U69 Copyright Acme Inc. 2008 - " +  //$NON-NLS-1$
															"All Rights reserved. US Government Users Restricted Rights - " +  //$NON-NLS-1$
															"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc."; //$NON-NLS-1$
	
	//
	// HTTP related constants.
	//
	public static final String HTTP_X_METHOD_OVERRIDE_HEADER = "X-Method-Override";

	/**
	 * Read with getDateHeader. An absent or unparsable value makes the servlet treat the resource
	 * as modified.
	 */
	public static final String HTTP_IF_MODIFIED_SINCE_HEADER = "If-Modified-Since";

	public static final String HTTP_ACCEPT_ENCODING_HEADER = "Accept-Encoding";

	public static final String HTTP_CONTENT_ENCODING_HEADER = "Content-Encoding";

	/** Content-Location header name. */
	public static final String HTTP_CONTENT_LOCATION_HEADER = "Content-Location";

	public static final String HTTP_CONTENT_TYPE_HEADER = "Content-Type";

	public static final String HTTP_LOCATION_HEADER = "Location";

	/**
	 * Sent, together with Date, only when a source has an expiration. Otherwise Cache-Control is
	 * "no-cache".
	 */
	public static final String HTTP_EXPIRES_HEADER = "Expires";

	public static final String HTTP_GZIP_ENCODING = "gzip";

	public static final String HTTP_LAST_MODIFIED_HEADER = "Last-Modified";

	/**
	 * Built as a directive followed by ", max-age=" and a number of seconds, e.g. "public,
	 * max-age=10".
	 */
	public static final String HTTP_CACHE_CONTROL_HEADER = "Cache-Control";

	/** Content-ID header name. */
	public static final String HTTP_CONTENT_ID_HEADER = "Content-ID";

	/** HTTP 1.1 definition of Date header. */
	public static final String HTTP_DATE_HEADER = "Date";

	/** HTTP "Cache-Control" header value for public caching. */
	public static final String CACHE_CONTROL_PUBLIC = "public";

	/** HTTP "Cache-Control" header value for private caching. */
	public static final String CACHE_CONTROL_PRIVATE = "private";

	/** HTTP "Cache-Control" header key for the "max-age" directive. */
	public static final String CACHE_CONTROL_MAX_AGE = "max-age";

	public static final String METHOD_GET = "GET";

	public static final String METHOD_PUT = "PUT";

	public static final String METHOD_POST = "POST";

	public static final String METHOD_DELETE = "DELETE";


	/** HTTP verb types that require downstream processing. */
	public static final Set<String> VERBS_DOWNLOAD = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {METHOD_GET})));
	
	/**
	 * HTTP Status Constants
	 */
	public static final int SC_CREATED = HttpServletResponse.SC_CREATED;
	
	/**
	 * DELETE and PUT both answer 200, while POST answers 201. The status is set before any echoed
	 * content is written.
	 */
	public static final int SC_DELETED = HttpServletResponse.SC_OK;
	
	public static final int SC_UPDATED = HttpServletResponse.SC_OK;
	
	public static final int SC_NOT_FOUND = HttpServletResponse.SC_NOT_FOUND;
	
	/**
	 * Sent without a body, after the cache and Last-Modified headers have already been set.
	 */
	public static final int SC_NOT_MODIFIED = HttpServletResponse.SC_NOT_MODIFIED;
	
	public static final int SC_BAD_REQUEST = HttpServletResponse.SC_BAD_REQUEST;
	
	//
	// Servlet API related constants.
	//
	/** Request value for unavailable request. */
	public static final HttpServletRequest NULL_REQUEST = null;

	/** Default MIME type for binary data. */
	public static final String CONTENT_TYPE_BINARY = "application/octet-stream";

	//
	// Misc.
	//
	/** Milliseconds per second. */
	public static final long MILLISECONDS_PER_SECOND = 1000;

	/**
	 * Milliseconds tolerance of dates. Internet date resolution differs
	 * depending on the type of date; 500 milliseconds should be sufficient for
	 * our purposes.
	 */
	public static final long DATE_EPSILON = 500;
	
}
