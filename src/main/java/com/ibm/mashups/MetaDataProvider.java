package com.ibm.mashups;

/**
 * A model object that carries metadata.
 */
public interface MetaDataProvider {

	MetaData getMetaData();
}
