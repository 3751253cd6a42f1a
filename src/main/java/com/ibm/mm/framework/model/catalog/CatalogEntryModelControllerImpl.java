/*
 * Forwards every call to a StagedChanges of entry nodes, resolving inserts against the entries of
 * the model through its locator.
 */
package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.Locator;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.CatalogEntryModelController;

/**
 * Stages the changes of one category's entries until its category controller commits.
 */
class CatalogEntryModelControllerImpl implements CatalogEntryModelController {

	private final CatalogEntryModelImpl entries;
	/**
	 * Package-visible so the committing category controller can read what was staged.
	 */
	final StagedChanges<CatalogEntryNodeImpl> changes = new StagedChanges<CatalogEntryNodeImpl>(CatalogEntryNodeImpl.class);

	CatalogEntryModelControllerImpl(CatalogEntryModelImpl entries) {
		this.entries = entries;
	}

	public Locator getLocator() {
		return entries.getLocator();
	}

	public Object create(Class<?> type, Object template) throws CannotInstantiateModifiableNodeException {
		// Each call stages a new entry node under a fresh ID from CatalogModelImpl.newID.
		return changes.create(type, new CatalogEntryNodeImpl(CatalogModelImpl.newID()));
	}

	public Object getModifiableNode(Object node) throws CannotInstantiateModifiableNodeException {
		return changes.getModifiable(node);
	}

	public void insert(Object node, Object next) throws ObjectNotFoundException, CannotInsertNodeException {
		// The locator handed over searches the entries of the model under the catalog lock.
		changes.insert(node, next, entries.getLocator());
	}

	public void delete(Object node) {
		changes.delete(node);
	}
}
