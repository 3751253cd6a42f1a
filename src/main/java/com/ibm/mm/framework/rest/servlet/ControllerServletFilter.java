/*
 * Servlet filter hook that replaces each incoming request with a new RESTRequestWrapper around the
 * same HTTP request, and hands every response back unchanged.
 */
package com.ibm.mm.framework.rest.servlet;

import com.ibm.mm.framework.servlet.IServletFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Wraps requests in a {@link RESTRequestWrapper}; responses pass through unchanged.
 * 
 */
public class ControllerServletFilter implements IServletFilter {
    
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, , " +  //$NON-NLS-1$
															"(C) 5724-U69 Copyright Acme Inc. 2008 - " +  //$NON-NLS-1$
															"All Rights reserved. US Government Users Restricted Rights - " +  //$NON-NLS-1$
															"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc."; //$NON-NLS-1$
	
    /**
     * The cast is unchecked, so a request that is not an HttpServletRequest fails here with a
     * ClassCastException; each call builds a fresh wrapper.
     */
    public ServletRequest doFilter(final ServletRequest request) {
        return new RESTRequestWrapper((HttpServletRequest) request);
    }

    /**
     * Identity pass-through: the caller gets back the very object it passed in.
     */
    public ServletResponse doFilter(final ServletResponse response) {
        return response;
    }
}
