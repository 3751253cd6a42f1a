package com.ibm.mashups.navigation;

/**
 * A navigation page whose theme can be changed.
 */
public interface ModifiableNavigationPage extends ModifiableNavigationNode, NavigationPage {

	void setTheme(String theme);
}
