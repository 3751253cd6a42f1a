package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.model.SkinModel;
import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.theme.Theme;

import java.util.List;

/**
 * The read-only theme model: the themes in title order, found by id.
 */
class ThemeModelImpl extends DecorationList<Theme> implements ThemeModel {

	ThemeModelImpl(List<Theme> themes) {
		super(themes);
	}

	/**
	 * The theme may be a wrapper of one of this model's themes; it is looked up by its id.
	 */
	public SkinModel getSkinModel(Theme theme) {
		return ((ThemeImpl) findByID(theme.getObjectID())).getSkinModel();
	}
}
