package com.ibm.mashups.exceptions;

/**
 * Thrown when a model cannot answer a request.
 */
public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModelException() {
		super();
	}

	public ModelException(String message) {
		super(message);
	}

	public ModelException(Throwable cause) {
		super(cause);
	}
}
