package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A read-only list of themes or skins in title order that is also its own locator.
 */
class DecorationList<T extends Decoration> implements Locator {

	private final List<T> items;
	private final Map<ObjectID, T> byId = new HashMap<ObjectID, T>();

	DecorationList(List<? extends T> items) {
		this.items = new ArrayList<T>(items);
		// natural order: themes and skins compare by title
		this.items.sort(null);
		for (T item : items) {
			byId.put(item.getObjectID(), item);
		}
	}

	public Locator getLocator() {
		return this;
	}

	public int size() {
		return items.size();
	}

	public Iterator<T> iterator() {
		return Collections.unmodifiableList(items).iterator();
	}

	public Object findByID(ObjectID id) {
		return byId.get(id);
	}
}
