package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.TimeStamped;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What categories and entries share: an identifier, titles and descriptions per locale, and the
 * times the node was created and last changed.
 */
abstract class CatalogNodeImpl implements Identifiable, ModifiableLocalized, TimeStamped {

	private final ObjectID id;
	private final Map<Locale, String> titles;
	private final Map<Locale, String> descriptions;
	private Date created;
	private Date lastModified;

	CatalogNodeImpl(ObjectID id) {
		this.id = id;
		titles = new LinkedHashMap<Locale, String>();
		descriptions = new LinkedHashMap<Locale, String>();
		created = new Date();
		lastModified = created;
	}

	CatalogNodeImpl(CatalogNodeImpl node) {
		id = node.id;
		titles = new LinkedHashMap<Locale, String>(node.titles);
		descriptions = new LinkedHashMap<Locale, String>(node.descriptions);
		created = node.created;
		lastModified = node.lastModified;
	}

	/**
	 * Returns a modifiable copy that stands for this node until a commit puts it in its place.
	 */
	abstract CatalogNodeImpl copy();

	/**
	 * Records a commit of the node: a new node was created then, a changed one last modified.
	 */
	void stamp(Date time, boolean isNew) {
		if (isNew) {
			created = time;
		}
		lastModified = time;
	}

	public ObjectID getObjectID() {
		return id;
	}

	public String getTitle(Locale locale) {
		return titles.get(locale);
	}

	public String getDescription(Locale locale) {
		return descriptions.get(locale);
	}

	/**
	 * Returns the locales that have a title or a description.
	 */
	public Collection<Locale> getLocales() {
		Set<Locale> locales = new LinkedHashSet<Locale>(titles.keySet());
		locales.addAll(descriptions.keySet());
		return locales;
	}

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

	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return lastModified;
	}
}
