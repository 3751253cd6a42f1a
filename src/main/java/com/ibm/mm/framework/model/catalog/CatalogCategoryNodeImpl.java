/*
 * A catalog category node that holds nothing beyond its base class; copy duplicates it through the
 * base copy constructor.
 */
package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.catalog.ModifiableCatalogCategoryNode;

/**
 * A category of the in-memory catalog.
 */
class CatalogCategoryNodeImpl extends CatalogNodeImpl implements ModifiableCatalogCategoryNode {

	CatalogCategoryNodeImpl(ObjectID id) {
		super(id);
	}

	private CatalogCategoryNodeImpl(CatalogCategoryNodeImpl node) {
		super(node);
	}

	CatalogNodeImpl copy() {
		return new CatalogCategoryNodeImpl(this);
	}
}
