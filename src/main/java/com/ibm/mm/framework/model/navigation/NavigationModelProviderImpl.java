package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mm.framework.rest.exception.NotAuthorizedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provider of the one navigation model and of its controllers. Only a signed-in user gets a
 * controller.
 */
public class NavigationModelProviderImpl implements NavigationModelProvider, NavigationModelControllerProvider {

	private final NavigationModelImpl model = new NavigationModelImpl();

	public NavigationModel getNavigationModel(HttpServletRequest request, HttpServletResponse response) {
		return model;
	}

	public NavigationModelController createNavigationModelController(HttpServletRequest request, HttpServletResponse response, NavigationModel navigationModel)
			throws CannotInstantiateControllerException {
		if (request.getUserPrincipal() == null) {
			throw new CannotInstantiateControllerException(new NotAuthorizedException());
		}
		return new NavigationModelControllerImpl((NavigationModelImpl) navigationModel);
	}
}
