package com.ibm.mashups;

/**
 * Finds the objects of a model by their identifier.
 */
public interface Locator {

	/**
	 * Returns the object with the given identifier, or null when the model has none.
	 */
	Object findByID(ObjectID id);
}
