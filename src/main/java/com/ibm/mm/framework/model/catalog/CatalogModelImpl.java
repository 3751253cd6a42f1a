package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.CatalogEntryModel;
import com.ibm.mm.framework.persistence.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-memory catalog: a root whose children are the categories, and an entry model per
 * category. Readers get copies of the lists; commits change them under this object's lock.
 */
class CatalogModelImpl implements CatalogCategoryModel {

	/** The root has no properties of its own; its children are the categories. */
	private final Object root = new Object();
	private final List<CatalogCategoryNodeImpl> categories = new ArrayList<CatalogCategoryNodeImpl>();
	private final Map<ObjectID, CatalogEntryModelImpl> entryModels = new HashMap<ObjectID, CatalogEntryModelImpl>();

	public Object getRoot() {
		return root;
	}

	/**
	 * Returns the categories for the root; no other node has children.
	 */
	public synchronized ListModel getChildren(Object node) {
		return listModel((node == root) ? new ArrayList<Object>(categories) : Collections.emptyList());
	}

	public Locator getLocator() {
		return new Locator() {
			public Object findByID(ObjectID id) {
				synchronized (CatalogModelImpl.this) {
					int index = StagedChanges.indexOf(categories, id);
					return (index < 0) ? null : categories.get(index);
				}
			}
		};
	}

	public synchronized CatalogEntryModel getCatalogEntryModel(CatalogCategoryNode category) {
		return (category == null) ? null : entryModels.get(category.getObjectID());
	}

	/**
	 * Applies the category changes and the entry changes per category id, all or none.
	 */
	synchronized void commit(StagedChanges<CatalogCategoryNodeImpl> categoryChanges, Map<ObjectID, StagedChanges<CatalogEntryNodeImpl>> entryChanges) throws CannotCommitException {
		categoryChanges.check(categories);
		for (Map.Entry<ObjectID, StagedChanges<CatalogEntryNodeImpl>> changes : entryChanges.entrySet()) {
			CatalogEntryModelImpl entries = entryModels.get(changes.getKey());
			if (entries == null) {
				throw new CannotCommitException("The category " + changes.getKey() + " is no longer in the catalog");
			}
			changes.getValue().check(entries.entries);
		}
		Date time = new Date();
		categoryChanges.apply(categories, time);
		for (CatalogCategoryNodeImpl category : categories) {
			if (!entryModels.containsKey(category.getObjectID())) {
				entryModels.put(category.getObjectID(), new CatalogEntryModelImpl(this));
			}
		}
		for (Map.Entry<ObjectID, StagedChanges<CatalogEntryNodeImpl>> changes : entryChanges.entrySet()) {
			changes.getValue().apply(entryModels.get(changes.getKey()).entries, time);
		}
	}

	static ObjectID newID() {
		return Activator.getIdentificationService().generateID(UUID.randomUUID().toString(), null);
	}

	static ListModel listModel(final List<?> nodes) {
		return new ListModel() {
			public Iterator<?> iterator() {
				return nodes.iterator();
			}

			public int size() {
				return nodes.size();
			}
		};
	}
}
