package com.ibm.mashups;

import java.util.Iterator;

/**
 * An ordered list of model objects.
 */
public interface ListModel {

	@SuppressWarnings("rawtypes")
	Iterator iterator();

	int size();
}
