/*
 * Parses themes.xml from the class path once, in the constructor. It turns each theme element
 * directly under the root into a theme and collects them into a title-ordered model that every
 * later call returns.
 */
package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.model.provider.ThemeModelProvider;
import com.ibm.mashups.theme.Theme;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Provides the read-only theme model, read once from the data file themes.xml on the class path.
 */
public class ThemeModelProviderImpl implements ThemeModelProvider {

	private static final String DATA_FILE = "themes.xml";

	private final ThemeModel model;

	public ThemeModelProviderImpl() {
		try (InputStream in = ThemeModelProviderImpl.class.getClassLoader().getResourceAsStream(DATA_FILE)) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// One timestamp is used for every theme and skin read in this pass.
			Date read = new Date();
			List<Theme> themes = new ArrayList<Theme>();
			for (Element theme : DecorationImpl.children(root, "theme")) {
				themes.add(new ThemeImpl(theme, read));
			}
			model = new ThemeModelImpl(themes);
		} catch (Exception e) {
			// Any failure, including a missing file whose stream is null, becomes an unchecked
			// exception, so the provider cannot be constructed.
			throw new IllegalStateException("Cannot read " + DATA_FILE, e);
		}
	}

	public ThemeModel getThemeModel() {
		return model;
	}
}
