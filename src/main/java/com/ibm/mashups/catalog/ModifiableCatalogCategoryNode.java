package com.ibm.mashups.catalog;

import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.exceptions.CannotModifyPropertyException;

/**
 * A catalog category whose titles and descriptions can be changed.
 */
public interface ModifiableCatalogCategoryNode extends CatalogCategoryNode, ModifiableLocalized {

	void removeTitles() throws CannotModifyPropertyException;

	void removeDescriptions() throws CannotModifyPropertyException;
}
