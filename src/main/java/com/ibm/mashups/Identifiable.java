package com.ibm.mashups;

/**
 * A model object with an identifier.
 */
public interface Identifiable {

	ObjectID getObjectID();
}
