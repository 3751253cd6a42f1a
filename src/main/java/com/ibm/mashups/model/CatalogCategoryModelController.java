package com.ibm.mashups.model;

import com.ibm.mashups.Locator;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;

/**
 * Changes the catalog's categories, and through its entry controllers their entries. Changes are
 * staged and applied together by commit.
 */
public interface CatalogCategoryModelController {

	Locator getLocator();

	Object getRoot();

	/**
	 * Returns the controller of the category's entries, whose changes this controller commits.
	 */
	CatalogEntryModelController getCatalogEntryController(CatalogCategoryNode category);

	/**
	 * Makes a new modifiable category of the given type; it joins the model once inserted.
	 */
	Object create(Class<?> type, Object template) throws CannotInstantiateModifiableNodeException;

	Object getModifiableNode(Object node) throws CannotInstantiateModifiableNodeException;

	/**
	 * Stages the node as a child of the parent, before the sibling next or last when next is null.
	 */
	void insert(Object node, Object parent, Object next) throws ObjectNotFoundException, CannotInsertNodeException;

	void commit() throws CannotCommitException;
}
