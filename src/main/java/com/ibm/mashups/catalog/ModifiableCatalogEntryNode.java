/*
 * Joins the read-only catalog entry with the modifiable title, description and metadata
 * interfaces. It adds removal of all titles or all descriptions at once, plus setters for its
 * definition, icon, content and preview URLs. Every change can be refused with
 * CannotModifyPropertyException.
 */
package com.ibm.mashups.catalog;

import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ModifiableMetaDataProvider;
import com.ibm.mashups.exceptions.CannotModifyPropertyException;

/**
 * A catalog entry whose titles, descriptions, metadata and URLs can be changed.
 */
public interface ModifiableCatalogEntryNode extends CatalogEntryNode, ModifiableLocalized, ModifiableMetaDataProvider {

	void removeTitles() throws CannotModifyPropertyException;

	void removeDescriptions() throws CannotModifyPropertyException;

	void setDefinitionURL(String url) throws CannotModifyPropertyException;

	void setIconURL(String url) throws CannotModifyPropertyException;

	void setContentURL(String url) throws CannotModifyPropertyException;

	void setPreviewURL(String url) throws CannotModifyPropertyException;
}
