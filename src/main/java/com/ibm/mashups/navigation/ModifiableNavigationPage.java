package com.ibm.mashups.navigation;

import com.ibm.mashups.ObjectID;

/**
 * A navigation page whose theme and community can be changed.
 */
public interface ModifiableNavigationPage extends ModifiableNavigationNode, NavigationPage {

	void setTheme(String theme);

	/**
	 * Sets the ID of the community the page belongs to; null clears it.
	 */
	void setCommunityID(ObjectID communityID);
}
