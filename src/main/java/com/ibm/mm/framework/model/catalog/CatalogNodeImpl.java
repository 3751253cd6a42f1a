package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.model.LocalizedNode;

import java.util.Date;
import java.util.Locale;

/**
 * What categories and entries share: an identifier, titles and descriptions per locale, and the
 * times the node was created and last changed.
 */
abstract class CatalogNodeImpl extends LocalizedNode implements ModifiableLocalized {

	CatalogNodeImpl(ObjectID id) {
		super(id, new Date());
	}

	CatalogNodeImpl(CatalogNodeImpl node) {
		super(node.getObjectID(), node.getCreated());
		stamp(node.getLastModified(), false);
		titles.putAll(node.titles);
		descriptions.putAll(node.descriptions);
	}

	/**
	 * Returns a modifiable copy that stands for this node until a commit puts it in its place.
	 */
	abstract CatalogNodeImpl copy();

	public void setTitle(Locale locale, String title) {
		titles.put(locale, title);
	}

	public void setDescription(Locale locale, String description) {
		descriptions.put(locale, description);
	}

	public void removeTitle(Locale locale) {
		titles.remove(locale);
	}

	public void removeDescription(Locale locale) {
		descriptions.remove(locale);
	}

	public void removeTitles() {
		titles.clear();
	}

	public void removeDescriptions() {
		descriptions.clear();
	}
}
