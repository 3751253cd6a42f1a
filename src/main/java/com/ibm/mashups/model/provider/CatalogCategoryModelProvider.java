/*
 * Model provider that, given a servlet request and response, returns the catalog model of
 * categories and their entry models.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.CatalogCategoryModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands out the catalog model.
 */
public interface CatalogCategoryModelProvider extends ModelProvider {

	CatalogCategoryModel getCatalogCategoryModel(HttpServletRequest request, HttpServletResponse response);
}
