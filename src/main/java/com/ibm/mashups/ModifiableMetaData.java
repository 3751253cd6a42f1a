/*
 * Adds writing to MetaData: one named value can be set, or all names removed at once.
 */
package com.ibm.mashups;

import com.ibm.mashups.exceptions.CannotModifyPropertyException;

/**
 * Metadata whose values can be changed.
 */
public interface ModifiableMetaData extends MetaData {

	void setValue(String name, String value) throws CannotModifyPropertyException;

	void removeNames() throws CannotModifyPropertyException;
}
