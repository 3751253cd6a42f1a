package com.ibm.mashups;

/**
 * A model object whose metadata can be changed.
 */
public interface ModifiableMetaDataProvider extends MetaDataProvider {

	ModifiableMetaData getModifiableMetaData();
}
