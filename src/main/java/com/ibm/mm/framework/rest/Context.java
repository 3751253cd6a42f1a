package com.ibm.mm.framework.rest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request that a REST service answers.
 */
public interface Context {

	/**
	 * Returns the request's "uri" parameter, or null when it has none.
	 */
	URI getURIFromParameter() throws URISyntaxException;

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	Map<String, String[]> getParameters();

	/**
	 * Returns whether the request came in through the public entry point, without sign-in.
	 */
	boolean isRequestPublic();

	/**
	 * Returns the path of the entry point that requires sign-in, relative to the context path.
	 */
	String getPrivateEntryPoint();
}
