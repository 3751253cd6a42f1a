/*
 * Model provider that returns the community model, the list of communities with its locator, for a
 * servlet request.
 */
package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.CommunityModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands out the community model.
 */
public interface CommunityModelProvider extends ModelProvider {

	CommunityModel getCommunityModel(HttpServletRequest request, HttpServletResponse response);
}
