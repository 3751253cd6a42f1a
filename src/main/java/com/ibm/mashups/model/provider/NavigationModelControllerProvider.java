/*
 * Builds, for one servlet request and response, a NavigationModelController over the given
 * navigation model. That controller stages node changes until commit and hands out the layout
 * controllers of pages. A failure is reported as CannotInstantiateControllerException.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes a controller of the navigation model for one request.
 */
public interface NavigationModelControllerProvider extends ModelControllerProvider {

	NavigationModelController createNavigationModelController(HttpServletRequest request, HttpServletResponse response, NavigationModel model)
			throws CannotInstantiateControllerException;
}
