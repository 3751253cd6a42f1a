package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.model.CatalogEntryModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The entries of one category, guarded by the lock of the catalog model.
 */
class CatalogEntryModelImpl implements CatalogEntryModel {

	private final Object lock;
	final List<CatalogEntryNodeImpl> entries = new ArrayList<CatalogEntryNodeImpl>();

	CatalogEntryModelImpl(Object lock) {
		this.lock = lock;
	}

	public Locator getLocator() {
		return new Locator() {
			public Object findByID(ObjectID id) {
				synchronized (lock) {
					int index = StagedChanges.indexOf(entries, id);
					return (index < 0) ? null : entries.get(index);
				}
			}
		};
	}

	/**
	 * Iterates a copy of the entries as they are now.
	 */
	public Iterator<?> iterator() {
		synchronized (lock) {
			return new ArrayList<CatalogEntryNodeImpl>(entries).iterator();
		}
	}

	public int size() {
		synchronized (lock) {
			return entries.size();
		}
	}
}
