package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.ThemeModel;

/**
 * Hands out the theme model.
 */
public interface ThemeModelProvider extends ModelProvider {

	ThemeModel getThemeModel();
}
