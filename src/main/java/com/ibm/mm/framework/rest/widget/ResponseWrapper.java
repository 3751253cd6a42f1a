/*
 * Wraps a servlet response so that output written through getWriter, for example by an included
 * JSP, goes to a caller-supplied Writer instead of the response.
 */
package com.ibm.mm.framework.rest.widget;

import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ResponseWrapper extends HttpServletResponseWrapper {

	private PrintWriter	out;

	public ResponseWrapper(HttpServletResponse response, Writer writer) {
		super(response);
		out = new PrintWriter(writer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.ServletResponseWrapper#getWriter()
	 */
	@Override
	public PrintWriter getWriter() {
		return out;
	}
}
