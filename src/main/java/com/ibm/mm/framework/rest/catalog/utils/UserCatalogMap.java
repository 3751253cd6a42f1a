/*
 * Declares a two-way lookup between user names and catalog names, with calls to pair a user with a
 * catalog and to remove a user.
 */
package com.ibm.mm.framework.rest.catalog.utils;

public interface UserCatalogMap {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";
	
	public abstract String getUserFromCatalog(String catalogName);
	public abstract String getCatalogFromUser(String userName);
	public abstract void setUserCatalog(String user, String catalog);
	/**
	 * UserCatalogMapImpl returns the catalog that was paired with the removed user, or null when
	 * there was none.
	 */
	public abstract String removeUser(String user);

}
