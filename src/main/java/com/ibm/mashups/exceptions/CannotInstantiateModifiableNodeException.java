/*
 * Checked exception declared by the catalog controllers' create and getModifiableNode methods. It
 * can carry no detail, a message, or a wrapped cause.
 */
package com.ibm.mashups.exceptions;

/**
 * Thrown when a modifiable node cannot be created.
 */
public class CannotInstantiateModifiableNodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public CannotInstantiateModifiableNodeException() {
		super();
	}

	public CannotInstantiateModifiableNodeException(String message) {
		super(message);
	}

	public CannotInstantiateModifiableNodeException(Throwable cause) {
		super(cause);
	}
}
