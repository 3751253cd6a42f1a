package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.theme.Skin;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * A skin of the data file; its attribute previewUrl, if any, gives the preview URL.
 */
class SkinImpl extends DecorationImpl implements Skin {

	private final String previewUrl;
	private final boolean isDefault;

	SkinImpl(Element element, Date created, boolean isDefault) {
		super(element, created);
		this.previewUrl = element.hasAttribute("previewUrl") ? element.getAttribute("previewUrl") : null;
		this.isDefault = isDefault;
	}

	public String getPreviewURL() {
		return previewUrl;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
