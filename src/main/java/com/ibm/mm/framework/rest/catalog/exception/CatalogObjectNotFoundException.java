/*
 * Signals that a catalog object was not found, carrying the identifier that was looked up and
 * handing it to the base class through getEntity.
 */
package com.ibm.mm.framework.rest.catalog.exception;

import com.ibm.mm.framework.rest.exception.EntityNotFoundException;

public class CatalogObjectNotFoundException extends EntityNotFoundException
{
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
		", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
		"All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP " +
		"Schedule Contract with IBM Corp.";
	private Object id;

	public CatalogObjectNotFoundException(Object id)
	{
		this.id = id;
	}

	public CatalogObjectNotFoundException(Throwable e, Object id)
	{
		super(e);
		this.id = id;
	}

	/**
	 * Returns the identifier given to either constructor. Neither constructor checks it, so it may
	 * be any object, null included.
	 */
	protected Object getEntity()
	{
		return id;
	}

}
