package com.ibm.mashups.user;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;

/**
 * Finds the users of the user model.
 */
public interface UserLocator extends Locator {

	/**
	 * Returns the users whose attribute of the given name has the given value, or all users when
	 * the name is null.
	 */
	ListModel findUsersByAttribute(String name, String value);
}
