package com.ibm.mashups.user;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;

/**
 * Finds the groups of the user model.
 */
public interface GroupLocator extends Locator {

	/**
	 * Returns the groups whose attribute of the given name has the given value, or all groups
	 * when the name is null.
	 */
	ListModel findGroupsByAttribute(String name, String value);
}
