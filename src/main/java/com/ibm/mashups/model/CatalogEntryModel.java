package com.ibm.mashups.model;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;

/**
 * The entries of one catalog category.
 */
public interface CatalogEntryModel extends ListModel {

	Locator getLocator();
}
