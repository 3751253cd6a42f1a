/*
 * Model controller provider for the catalog. Given the servlet request, the response and the
 * catalog model, it makes the CatalogCategoryModelController that stages that request's category
 * and entry changes and commits them. When it cannot, it throws
 * CannotInstantiateControllerException.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.CatalogCategoryModelController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes a controller of the catalog model for one request.
 */
public interface CatalogCategoryModelControllerProvider extends ModelControllerProvider {

	CatalogCategoryModelController createCatalogCategoryModelController(HttpServletRequest request, HttpServletResponse response, CatalogCategoryModel model) throws CannotInstantiateControllerException;
}
