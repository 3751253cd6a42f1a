package com.ibm.mashups;

/**
 * Identifies a model object by its identifier and, optionally, a unique name.
 */
public interface ObjectID {

	String getIdentifier();

	String getUniqueName();
}
