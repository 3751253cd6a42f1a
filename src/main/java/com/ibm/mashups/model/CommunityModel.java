package com.ibm.mashups.model;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;

/**
 * The communities, in the order they were created.
 */
public interface CommunityModel {

	/**
	 * Returns the locator that finds a community by its ID.
	 */
	Locator getLocator();

	ListModel getCommunities();
}
