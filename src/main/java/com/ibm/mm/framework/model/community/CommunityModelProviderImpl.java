/*
 * Gives every request the one community model held by this provider and builds a new controller on
 * it for each call. Staged changes therefore belong to one controller, while commits all meet on
 * the shared model.
 */
package com.ibm.mm.framework.model.community;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.CommunityModel;
import com.ibm.mashups.model.CommunityModelController;
import com.ibm.mashups.model.provider.CommunityModelControllerProvider;
import com.ibm.mashups.model.provider.CommunityModelProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provider of the one in-memory community model and of its controllers.
 */
public class CommunityModelProviderImpl implements CommunityModelProvider, CommunityModelControllerProvider {

	/**
	 * One instance per provider; the request and response are never used to choose it.
	 */
	private final CommunityModelImpl model = new CommunityModelImpl();

	public CommunityModel getCommunityModel(HttpServletRequest request, HttpServletResponse response) {
		return model;
	}

	public CommunityModelController createCommunityModelController(HttpServletRequest request, HttpServletResponse response, CommunityModel communityModel)
			throws CannotInstantiateControllerException {
		// A null or foreign model fails the instanceof test and gets no controller.
		if (!(communityModel instanceof CommunityModelImpl)) {
			throw new CannotInstantiateControllerException("Not a community model of this provider: " + communityModel);
		}
		return new CommunityModelControllerImpl((CommunityModelImpl) communityModel);
	}
}
