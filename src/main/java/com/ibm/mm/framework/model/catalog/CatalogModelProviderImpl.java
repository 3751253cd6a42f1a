/*
 * Gives every request the same catalog model instance and builds a new controller on it for each
 * call. Edits therefore stay separate per controller, while commits all meet on the one model and
 * its lock.
 */
package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.CatalogCategoryModelController;
import com.ibm.mashups.model.provider.CatalogCategoryModelControllerProvider;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provider and controller provider of the catalog model. It holds the one in-memory catalog that
 * every request reads and changes.
 */
public class CatalogModelProviderImpl implements CatalogCategoryModelProvider, CatalogCategoryModelControllerProvider {

	/**
	 * Created once per provider instance; no request or response data selects a different model.
	 */
	private final CatalogModelImpl model = new CatalogModelImpl();

	public CatalogCategoryModel getCatalogCategoryModel(HttpServletRequest request, HttpServletResponse response) {
		return model;
	}

	public CatalogCategoryModelController createCatalogCategoryModelController(HttpServletRequest request, HttpServletResponse response, CatalogCategoryModel catalogModel) throws CannotInstantiateControllerException {
		// Only a model built by this package passes, and null fails the instanceof test as well.
		if (!(catalogModel instanceof CatalogModelImpl)) {
			throw new CannotInstantiateControllerException("Not a catalog model of this provider: " + catalogModel);
		}
		return new CatalogModelControllerImpl((CatalogModelImpl) catalogModel);
	}
}
