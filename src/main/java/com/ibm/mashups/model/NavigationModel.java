package com.ibm.mashups.model;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.exceptions.ObjectNotFoundException;

/**
 * The tree of navigation nodes. Nodes are passed as Object and recognized by their ID.
 */
public interface NavigationModel {

	Object getRoot();

	/**
	 * Returns the locator of the model, a com.ibm.mashups.navigation.NavigationLocator.
	 */
	Locator getLocator();

	boolean hasChildren(Object node);

	/**
	 * Returns the children of the node in their order; none for a node the model does not have.
	 */
	ListModel getChildren(Object node);

	/**
	 * Returns the parent of the node, or null for a root.
	 */
	Object getParent(Object node) throws ObjectNotFoundException;

	int getChildrenCount(Object node) throws ObjectNotFoundException;
}
