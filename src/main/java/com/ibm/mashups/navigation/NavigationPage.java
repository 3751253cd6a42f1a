package com.ibm.mashups.navigation;

import com.ibm.mashups.ObjectID;

/**
 * A navigation node that is a page, shown with a theme and possibly owned by a community.
 */
public interface NavigationPage extends NavigationNode {

	/**
	 * Returns the name of the page's theme, or null when it has none.
	 */
	String getTheme();

	/**
	 * Returns the ID of the community the page belongs to, or null.
	 */
	ObjectID getCommunityID();
}
