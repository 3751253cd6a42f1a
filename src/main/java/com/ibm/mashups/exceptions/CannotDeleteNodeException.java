package com.ibm.mashups.exceptions;

/**
 * Thrown when a node cannot be deleted from a model.
 */
public class CannotDeleteNodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotDeleteNodeException() {
		super();
	}

	public CannotDeleteNodeException(String message) {
		super(message);
	}

	public CannotDeleteNodeException(Throwable cause) {
		super(cause);
	}
}
