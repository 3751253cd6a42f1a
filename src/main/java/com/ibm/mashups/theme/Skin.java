package com.ibm.mashups.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Localized;
import com.ibm.mashups.exceptions.ModelException;

/**
 * A skin: the frame drawn around the widgets of a page, within a theme.
 */
public interface Skin extends Decoration, Localized {

	/**
	 * Returns the URL of a picture of this skin, or null.
	 */
	String getPreviewURL();

	String getContextRoot() throws ModelException;

	String getResourceRoot() throws ModelException;

	/**
	 * Returns whether this is the default skin of its theme.
	 */
	boolean isDefault() throws ModelException;
}
