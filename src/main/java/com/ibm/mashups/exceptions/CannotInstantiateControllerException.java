/*
 * Checked exception with three constructors: one with no detail, one with a message, one wrapping
 * a cause. The controller providers declare it when they cannot build a controller.
 */
package com.ibm.mashups.exceptions;

/**
 * Thrown when a model controller cannot be created.
 */
public class CannotInstantiateControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotInstantiateControllerException() {
		super();
	}

	public CannotInstantiateControllerException(String message) {
		super(message);
	}

	public CannotInstantiateControllerException(Throwable cause) {
		super(cause);
	}
}
