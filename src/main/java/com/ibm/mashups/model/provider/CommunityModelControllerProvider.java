/*
 * Builds, for one servlet request and response, a CommunityModelController over the given
 * community model. That controller stages creates, inserts and deletes until commit. A failure to
 * build it is reported as CannotInstantiateControllerException.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.CommunityModel;
import com.ibm.mashups.model.CommunityModelController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes a controller of the community model for one request.
 */
public interface CommunityModelControllerProvider extends ModelControllerProvider {

	CommunityModelController createCommunityModelController(HttpServletRequest request, HttpServletResponse response, CommunityModel model)
			throws CannotInstantiateControllerException;
}
