package com.ibm.mashups.exceptions;

/**
 * Thrown when a node cannot be inserted into a model.
 */
public class CannotInsertNodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotInsertNodeException() {
		super();
	}

	public CannotInsertNodeException(String message) {
		super(message);
	}

	public CannotInsertNodeException(Throwable cause) {
		super(cause);
	}
}
