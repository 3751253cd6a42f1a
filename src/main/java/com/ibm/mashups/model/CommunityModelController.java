package com.ibm.mashups.model;

import com.ibm.mashups.exceptions.CannotCommitException;

/**
 * Changes the communities on behalf of one request. create, getModifiableNode, insert and delete
 * only stage changes; commit applies all of them at once, or none.
 */
public interface CommunityModelController extends CommunityModel {

	/**
	 * Returns a new ModifiableCommunity with a fresh ID; it joins the model once inserted.
	 */
	Object create(Class<?> type, Object data);

	/**
	 * Returns a modifiable copy of the community, or null when the model does not have it.
	 */
	Object getModifiableNode(Object node);

	void insert(Object node);

	void delete(Object node);

	void commit() throws CannotCommitException;
}
