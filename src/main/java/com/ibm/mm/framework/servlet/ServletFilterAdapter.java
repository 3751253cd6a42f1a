package com.ibm.mm.framework.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A servlet filter that applies the IServletFilter named by its init parameter "filter-class" to
 * every request and response before passing them on.
 */
public class ServletFilterAdapter implements Filter {

	private IServletFilter filter;

	public void init(FilterConfig config) throws ServletException {
		try {
			filter = (IServletFilter) Class.forName(config.getInitParameter("filter-class")).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(filter.doFilter(request), filter.doFilter(response));
	}

	public void destroy() {
	}
}
