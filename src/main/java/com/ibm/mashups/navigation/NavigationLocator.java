package com.ibm.mashups.navigation;

import com.ibm.mashups.Locator;

/**
 * Finds navigation nodes by ID, and the root of the shared navigation.
 */
public interface NavigationLocator extends Locator {

	NavigationNode findSharedNavigationRoot();
}
