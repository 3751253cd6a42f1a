package com.ibm.mashups.navigation;

/**
 * The root of the navigation shared by all users.
 */
public interface SharedNavigationRoot extends NavigationNode {
}
