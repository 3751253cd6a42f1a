package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ModifiableMetaDataProvider;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.model.LocalizedNode;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What navigation pages and layout fragments share: an ID, titles and descriptions per locale,
 * metadata and times. A null or empty text removes the title or description of its locale.
 * Objects held by the model are never changed; changes are made on copies.
 */
abstract class ModelObject extends LocalizedNode implements ModifiableLocalized, ModifiableMetaDataProvider, Cloneable {

	private MetaDataImpl metaData = new MetaDataImpl();

	ModelObject(ObjectID id) {
		super(id, new Date());
	}

	public void setTitle(Locale locale, String title) {
		put(titles, locale, title);
	}

	public void setDescription(Locale locale, String description) {
		put(descriptions, locale, description);
	}

	public void removeTitle(Locale locale) {
		titles.remove(locale);
	}

	public void removeDescription(Locale locale) {
		descriptions.remove(locale);
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public ModifiableMetaData getModifiableMetaData() {
		return metaData;
	}

	/**
	 * Returns a copy of the same class whose texts and metadata change apart from this one.
	 */
	ModelObject copy() {
		try {
			ModelObject copy = (ModelObject) clone();
			copy.titles = new LinkedHashMap<Locale, String>(titles);
			copy.descriptions = new LinkedHashMap<Locale, String>(descriptions);
			copy.metaData = new MetaDataImpl();
			copy.metaData.values.putAll(metaData.values);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the target, an object of another class with the same ID, the times, texts and metadata
	 * of this one.
	 */
	void copyTo(ModelObject target) {
		target.stamp(getCreated(), true);
		target.stamp(getLastModified(), false);
		target.titles.putAll(titles);
		target.descriptions.putAll(descriptions);
		target.metaData.values.putAll(metaData.values);
	}

	private static void put(Map<Locale, String> texts, Locale locale, String text) {
		if (text == null || text.length() == 0) {
			texts.remove(locale);
		} else {
			texts.put(locale, text);
		}
	}

	/**
	 * Metadata values by name, in the order they were first set; a null value removes its name.
	 */
	private static final class MetaDataImpl implements ModifiableMetaData {

		private final Map<String, String> values = new LinkedHashMap<String, String>();

		public Collection<String> getNames() {
			return values.keySet();
		}

		public String getValue(String name) {
			return values.get(name);
		}

		public void setValue(String name, String value) {
			if (value == null) {
				values.remove(name);
			} else {
				values.put(name, value);
			}
		}

		public void removeNames() {
			values.clear();
		}
	}
}
