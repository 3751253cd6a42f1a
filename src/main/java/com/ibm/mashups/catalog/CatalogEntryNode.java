package com.ibm.mashups.catalog;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.MetaDataProvider;
import com.ibm.mashups.TimeStamped;

/**
 * An entry of a catalog category: a widget described by its titles, metadata and the URLs of its
 * definition, icon, content and preview.
 */
public interface CatalogEntryNode extends Identifiable, Localized, TimeStamped, MetaDataProvider {

	String getDefinitionURL();

	String getIconURL();

	String getContentURL();

	String getPreviewURL();
}
