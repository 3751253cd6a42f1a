package com.ibm.mashups.model;

import com.ibm.mashups.Locator;
import com.ibm.mashups.theme.Theme;

import java.util.Iterator;

/**
 * The themes of the server, each with its skins.
 */
public interface ThemeModel {

	/**
	 * Returns the locator that finds a theme by its id.
	 */
	Locator getLocator();

	int size();

	Iterator<Theme> iterator();

	/**
	 * Returns the skins of the given theme.
	 */
	SkinModel getSkinModel(Theme theme);
}
