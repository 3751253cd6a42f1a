/*
 * Keeps one request's edits to the shared catalog model away from other requests until commit.
 * Category creation, copies and insertions go into a StagedChanges list that is checked against
 * the committed categories. Entry edits go into entry controllers made on demand. Commit gathers
 * every entry controller's staged changes by category ID and passes them with the category changes
 * to the model, which checks all of them before it applies any.
 */
package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.CatalogCategoryModelController;
import com.ibm.mashups.model.CatalogEntryModelController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A controller of the catalog for one request. It stages category changes itself and entry
 * changes in one entry controller per category, and commits all of them together.
 */
class CatalogModelControllerImpl implements CatalogCategoryModelController {

	private final CatalogModelImpl model;
	private final StagedChanges<CatalogCategoryNodeImpl> changes = new StagedChanges<CatalogCategoryNodeImpl>(CatalogCategoryNodeImpl.class);
	/**
	 * Keyed by category ID in insertion order, so commit passes entry changes to the model in the
	 * order the categories were first asked for.
	 */
	private final Map<ObjectID, CatalogEntryModelControllerImpl> entryControllers = new LinkedHashMap<ObjectID, CatalogEntryModelControllerImpl>();

	CatalogModelControllerImpl(CatalogModelImpl model) {
		this.model = model;
	}

	public Locator getLocator() {
		return model.getLocator();
	}

	public Object getRoot() {
		return model.getRoot();
	}

	public CatalogEntryModelController getCatalogEntryController(CatalogCategoryNode category) {
		// There is one controller per category ID, and later calls return the same one, so its
		// staged entry changes add up until commit. The entry model is looked up in the committed
		// catalog, which gives null for a category it does not hold.
		CatalogEntryModelControllerImpl controller = entryControllers.get(category.getObjectID());
		if (controller == null) {
			controller = new CatalogEntryModelControllerImpl((CatalogEntryModelImpl) model.getCatalogEntryModel(category));
			entryControllers.put(category.getObjectID(), controller);
		}
		return controller;
	}

	public Object create(Class<?> type, Object template) throws CannotInstantiateModifiableNodeException {
		// The template is ignored and the node always gets a fresh ID; StagedChanges refuses a
		// type that is null or not a supertype of the category class.
		return changes.create(type, new CatalogCategoryNodeImpl(CatalogModelImpl.newID()));
	}

	public Object getModifiableNode(Object node) throws CannotInstantiateModifiableNodeException {
		return changes.getModifiable(node);
	}

	/**
	 * Categories are children of the root only.
	 */
	public void insert(Object node, Object parent, Object next) throws ObjectNotFoundException, CannotInsertNodeException {
		// The parent is compared by identity with the model's root object.
		if (parent != model.getRoot()) {
			throw new CannotInsertNodeException("A category can only be inserted under the catalog root");
		}
		// The locator sees only committed categories, so the next sibling must be one of them; a
		// category that is only staged is not found.
		changes.insert(node, next, model.getLocator());
	}

	public void commit() throws CannotCommitException {
		Map<ObjectID, StagedChanges<CatalogEntryNodeImpl>> entryChanges = new LinkedHashMap<ObjectID, StagedChanges<CatalogEntryNodeImpl>>();
		for (Map.Entry<ObjectID, CatalogEntryModelControllerImpl> controller : entryControllers.entrySet()) {
			entryChanges.put(controller.getKey(), controller.getValue().changes);
		}
		// A successful apply clears each StagedChanges; a failed check leaves everything staged in
		// this controller.
		model.commit(changes, entryChanges);
	}
}
