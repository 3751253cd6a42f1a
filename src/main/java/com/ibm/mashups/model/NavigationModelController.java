package com.ibm.mashups.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;

/**
 * Changes the navigation model on behalf of one request. create, getModifiableNode, insert and
 * delete only stage changes; commit applies all of them at once, or none.
 */
public interface NavigationModelController extends NavigationModel {

	/**
	 * Returns a new node of the given type (NavigationPage), not yet placed in the tree.
	 */
	Object create(Class<?> type, Object data);

	/**
	 * Returns a modifiable copy of the node, or null when the model does not have it.
	 */
	Object getModifiableNode(Object node);

	/**
	 * Places the node under the parent, before the given sibling (appended when null).
	 */
	void insert(Object node, Object parent, Object nextSibling);

	/**
	 * Removes the node with its subtree.
	 */
	void delete(Object node);

	void commit() throws CannotCommitException;

	/**
	 * Returns the controller of the layout of the page with the given ID.
	 */
	LayoutModelController getLayoutModelController(ObjectID pageID);
}
