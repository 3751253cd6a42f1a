package com.ibm.mashups.model;

import com.ibm.mashups.Locator;
import com.ibm.mashups.theme.Skin;

import java.util.Iterator;

/**
 * The skins of one theme.
 */
public interface SkinModel {

	/**
	 * Returns the locator that finds a skin of this theme by its id.
	 */
	Locator getLocator();

	int size();

	Iterator<Skin> iterator();
}
