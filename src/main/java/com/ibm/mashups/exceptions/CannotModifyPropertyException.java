package com.ibm.mashups.exceptions;

/**
 * Thrown when a property of a node cannot be changed.
 */
public class CannotModifyPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotModifyPropertyException() {
		super();
	}

	public CannotModifyPropertyException(String message) {
		super(message);
	}

	public CannotModifyPropertyException(Throwable cause) {
		super(cause);
	}
}
