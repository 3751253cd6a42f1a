package com.ibm.mm.framework.model;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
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
 * What the nodes of the in-memory models share: an ID, the times they were created and last
 * modified, and a title and a description per locale.
 */
public abstract class LocalizedNode implements Identifiable, TimeStamped, Localized {

	private final ObjectID id;
	private Date created;
	private Date lastModified;
	protected Map<Locale, String> titles = new LinkedHashMap<Locale, String>();
	protected Map<Locale, String> descriptions = new LinkedHashMap<Locale, String>();

	protected LocalizedNode(ObjectID id, Date created) {
		this.id = id;
		this.created = created;
		lastModified = created;
	}

	/**
	 * Records a change of the node at the given time; a new node counts as created then.
	 */
	public void stamp(Date time, boolean isNew) {
		if (isNew) {
			created = time;
		}
		lastModified = time;
	}

	public ObjectID getObjectID() {
		return id;
	}

	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getTitle(Locale locale) {
		return titles.get(locale);
	}

	public String getDescription(Locale locale) {
		return descriptions.get(locale);
	}

	/**
	 * Returns the locales of the titles, then those of descriptions only.
	 */
	public Collection<Locale> getLocales() {
		Set<Locale> locales = new LinkedHashSet<Locale>(titles.keySet());
		locales.addAll(descriptions.keySet());
		return locales;
	}
}
