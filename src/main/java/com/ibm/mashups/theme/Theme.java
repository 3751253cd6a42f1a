package com.ibm.mashups.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Localized;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.ModelException;

/**
 * A theme: the look of the pages, offered in one or more skins.
 */
public interface Theme extends Decoration, Localized {

	/**
	 * Returns the id of the skin used when none is chosen.
	 */
	ObjectID getDefaultSkin() throws ModelException;

	String getContextRoot() throws ModelException;

	String getResourceRoot() throws ModelException;

	/**
	 * Returns whether this is the theme used when none is chosen.
	 */
	boolean isDefault() throws ModelException;
}
