package com.ibm.mm.framework.persistence.exceptions;

/**
 * Thrown when the store behind a model fails.
 */
public class DataBackendException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataBackendException(String message) {
		super(message);
	}

	public DataBackendException(Throwable cause) {
		super(cause);
	}
}
