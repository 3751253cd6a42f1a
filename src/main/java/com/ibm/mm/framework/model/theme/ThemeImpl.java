/*
 * Builds a theme from its element: reads the default flag and the default skin id, then makes a
 * skin for each direct skin child, kept in a skin model sorted by title.
 */
package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.model.SkinModel;
import com.ibm.mashups.theme.Skin;
import com.ibm.mashups.theme.Theme;
import com.ibm.mm.framework.persistence.Activator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A theme of the data file with its skins. The attribute defaultSkin names the default skin;
 * default="true" marks the default theme.
 */
class ThemeImpl extends DecorationImpl implements Theme {

	private final boolean isDefault;
	private final ObjectID defaultSkin;
	private final SkinModel skins;

	ThemeImpl(Element element, Date created) {
		super(element, created);
		// Boolean.parseBoolean is true only for "true" in any case; any other value, or none,
		// gives false.
		this.isDefault = Boolean.parseBoolean(element.getAttribute("default"));
		String defaultSkinId = element.getAttribute("defaultSkin");
		this.defaultSkin = Activator.getIdentificationService().generateID(defaultSkinId, null);
		List<Skin> list = new ArrayList<Skin>();
		for (Element skin : children(element, "skin")) {
			// A skin is the default when its id attribute equals the theme's defaultSkin string
			// exactly, so a defaultSkin that matches no skin leaves every skin non-default.
			list.add(new SkinImpl(skin, created, defaultSkinId.equals(skin.getAttribute("id"))));
		}
		this.skins = new SkinModelImpl(list);
	}

	public ObjectID getDefaultSkin() {
		return defaultSkin;
	}

	public boolean isDefault() {
		return isDefault;
	}

	SkinModel getSkinModel() {
		return skins;
	}

	/**
	 * The skins of one theme.
	 */
	private static final class SkinModelImpl extends DecorationList<Skin> implements SkinModel {

		SkinModelImpl(List<Skin> skins) {
			super(skins);
		}
	}
}
