package com.ibm.mashups.model;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.catalog.CatalogCategoryNode;

/**
 * The catalog: a root whose children are the categories, each with its own entry model.
 */
public interface CatalogCategoryModel {

	Object getRoot();

	ListModel getChildren(Object node);

	Locator getLocator();

	/**
	 * Returns the entries of the category, or null when the model has no such category.
	 */
	CatalogEntryModel getCatalogEntryModel(CatalogCategoryNode category);
}
