package com.ibm.mm.framework.rest.fragment.exception;

import com.ibm.mm.framework.rest.exception.EntityNotFoundException;

/**
 * Holds the entity that was not found exactly as given, which may be null; getEntity returns that
 * same object.
 */
public class FragmentNotFoundException extends EntityNotFoundException {

	private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private final Object entity;

	/**
	 * Creates the exception for the given entity
	 * 
	 * @param entity the entity that was not found
	 */
	public FragmentNotFoundException(Object entity) {
		this.entity = entity;
	}

	/**
	 * Protected, so only subclasses and this package can read the entity.
	 */
	protected Object getEntity() {
		return entity;
	}

}
