/*
 * Hands every request the same navigation model, made once per provider instance, and wraps a
 * given model in a new controller on each call. Neither method reads the request or the response.
 */
package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provider of the one navigation model and of its controllers.
 */
public class NavigationModelProviderImpl implements NavigationModelProvider, NavigationModelControllerProvider {

	private final NavigationModelImpl model = new NavigationModelImpl();

	public NavigationModel getNavigationModel(HttpServletRequest request, HttpServletResponse response) {
		return model;
	}

	public NavigationModelController createNavigationModelController(HttpServletRequest request, HttpServletResponse response, NavigationModel navigationModel)
			throws CannotInstantiateControllerException {
		// The cast expects the model this provider hands out; any other NavigationModel
		// implementation fails here with a ClassCastException.
		return new NavigationModelControllerImpl((NavigationModelImpl) navigationModel);
	}
}
