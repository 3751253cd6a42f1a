package com.ibm.mm.framework.servlet;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Replaces the request and response that reach a servlet, for example by wrapping them.
 */
public interface IServletFilter {

	ServletRequest doFilter(ServletRequest request);

	ServletResponse doFilter(ServletResponse response);
}
