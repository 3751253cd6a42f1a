/*
 * A catalog entry node holding four URLs and a map of metadata names to values kept in insertion
 * order. copy returns a duplicate whose metadata map is a separate copy, so editing the
 * duplicate's metadata leaves the original unchanged.
 */
package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.catalog.ModifiableCatalogEntryNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry of the in-memory catalog.
 */
class CatalogEntryNodeImpl extends CatalogNodeImpl implements ModifiableCatalogEntryNode {

	private String definitionURL;
	private String iconURL;
	private String contentURL;
	private String previewURL;
	/**
	 * Final, but its map is changed in place through the modifiable view.
	 */
	private final MetaDataImpl metaData;

	CatalogEntryNodeImpl(ObjectID id) {
		super(id);
		metaData = new MetaDataImpl(new LinkedHashMap<String, String>());
	}

	private CatalogEntryNodeImpl(CatalogEntryNodeImpl node) {
		super(node);
		definitionURL = node.definitionURL;
		iconURL = node.iconURL;
		contentURL = node.contentURL;
		previewURL = node.previewURL;
		// A new map copies the current values; the URL strings are immutable and can be shared.
		metaData = new MetaDataImpl(new LinkedHashMap<String, String>(node.metaData.values));
	}

	CatalogNodeImpl copy() {
		return new CatalogEntryNodeImpl(this);
	}

	public String getDefinitionURL() {
		return definitionURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getContentURL() {
		return contentURL;
	}

	public String getPreviewURL() {
		return previewURL;
	}

	public void setDefinitionURL(String url) {
		definitionURL = url;
	}

	public void setIconURL(String url) {
		iconURL = url;
	}

	public void setContentURL(String url) {
		contentURL = url;
	}

	public void setPreviewURL(String url) {
		previewURL = url;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	/**
	 * The same object as getMetaData, so changes made through it show through both.
	 */
	public ModifiableMetaData getModifiableMetaData() {
		return metaData;
	}

	/**
	 * Metadata values by name, in the order they were first set.
	 */
	private static final class MetaDataImpl implements ModifiableMetaData {

		private final Map<String, String> values;

		MetaDataImpl(Map<String, String> values) {
			this.values = values;
		}

		public Collection<String> getNames() {
			// A snapshot list, so later changes to the metadata do not alter it.
			return new ArrayList<String>(values.keySet());
		}

		public String getValue(String name) {
			return values.get(name);
		}

		public void setValue(String name, String value) {
			// Setting an existing name replaces its value but keeps its first position in the
			// order.
			values.put(name, value);
		}

		public void removeNames() {
			values.clear();
		}
	}
}
