package com.ibm.mashups.model;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.user.Entity;

/**
 * The read-only model of the users and groups of the user directory.
 */
public interface UserModel {

	/**
	 * Returns the locator of the users and groups; it is a UserLocator and a GroupLocator.
	 */
	Locator getLocator();

	/**
	 * Returns the groups the entity with the identifier of the given entity belongs to, directly or
	 * through nested groups; none when the model has no such entity.
	 */
	ListModel getMembership(Entity entity);
}
