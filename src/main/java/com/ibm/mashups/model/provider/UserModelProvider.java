package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.UserModel;
import com.ibm.mashups.user.User;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out the user model and the signed-in user of a request.
 */
public interface UserModelProvider extends ModelProvider {

	UserModel getUserModel();

	/**
	 * Returns the user signed in with the request, or null when no user of the model is.
	 */
	User getCurrentUser(HttpServletRequest request);
}
