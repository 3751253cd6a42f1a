package com.ibm.mashups.model;

import com.ibm.mashups.Locator;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;

/**
 * Stages changes of one category's entries; the category controller commits them.
 */
public interface CatalogEntryModelController {

	Locator getLocator();

	Object create(Class<?> type, Object template) throws CannotInstantiateModifiableNodeException;

	Object getModifiableNode(Object node) throws CannotInstantiateModifiableNodeException;

	/**
	 * Stages the entry before the entry next, or last when next is null.
	 */
	void insert(Object node, Object next) throws ObjectNotFoundException, CannotInsertNodeException;

	void delete(Object node);
}
