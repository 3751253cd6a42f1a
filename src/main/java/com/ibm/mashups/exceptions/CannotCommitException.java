package com.ibm.mashups.exceptions;

/**
 * Thrown when the changes of a model controller cannot be committed.
 */
public class CannotCommitException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotCommitException() {
		super();
	}

	public CannotCommitException(String message) {
		super(message);
	}

	public CannotCommitException(Throwable cause) {
		super(cause);
	}
}
