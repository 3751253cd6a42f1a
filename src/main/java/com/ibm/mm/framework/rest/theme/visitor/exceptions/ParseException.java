package com.ibm.mm.framework.rest.theme.visitor.exceptions;

/**
 * Thrown when the theme model cannot be written as a feed.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(Throwable cause) {
		super(cause);
	}
}
