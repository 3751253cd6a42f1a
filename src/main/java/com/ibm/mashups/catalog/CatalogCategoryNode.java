package com.ibm.mashups.catalog;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.TimeStamped;

/**
 * A category of the catalog: a titled group of catalog entries.
 */
public interface CatalogCategoryNode extends Identifiable, Localized, TimeStamped {
}
