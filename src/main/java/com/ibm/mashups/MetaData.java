package com.ibm.mashups;

import java.util.Collection;

/**
 * Named string values attached to a model object.
 */
public interface MetaData {

	Collection<String> getNames();

	String getValue(String name);
}
