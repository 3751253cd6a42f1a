/*
 * Model provider that returns the navigation tree model, whose locator also finds the shared
 * navigation root, for a servlet request.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.NavigationModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands out the navigation model.
 */
public interface NavigationModelProvider extends ModelProvider {

	NavigationModel getNavigationModel(HttpServletRequest request, HttpServletResponse response);
}
