/*
 * Wraps one servlet request and response pair for the REST services. Each call reads the "uri"
 * parameter, the parameter map or the entry point from them, and nothing is cached. A request is
 * public unless its servlet path equals the private entry point, which is read from the servlet
 * context's init parameter.
 */
package com.ibm.mm.framework.rest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of a servlet request. The private entry point is the servlet path named by the
 * context parameter com.ibm.mm.framework.rest.privateEntryPoint; every other path is public.
 */
public class ContextImpl implements Context {

	public static final String PRIVATE_ENTRY_POINT_PARAMETER = "com.ibm.mm.framework.rest.privateEntryPoint";

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public ContextImpl(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public URI getURIFromParameter() throws URISyntaxException {
		String uri = request.getParameter("uri");
		// A missing parameter gives null without parsing; a value that is not a valid URI makes
		// the URI constructor throw URISyntaxException to the caller.
		return (uri == null) ? null : new URI(uri);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public Map<String, String[]> getParameters() {
		return request.getParameterMap();
	}

	public boolean isRequestPublic() {
		// This is an exact string match, so a servlet path of /priv checked against an entry point
		// of /priv/ counts as public.
		return !getPrivateEntryPoint().equals(request.getServletPath());
	}

	public String getPrivateEntryPoint() {
		return request.getServletContext().getInitParameter(PRIVATE_ENTRY_POINT_PARAMETER);
	}
}
