package com.ibm.mm.framework.rest;

import com.ibm.mashups.Localized;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mm.xml.utils.AttributesImpl;

import java.util.Enumeration;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Locale helpers of the REST services.
 */
public class LocaleUtil {

	private static final String MODEL_NS = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements";
	private static final String BASE_NS = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base";

	public static Locale getDefaultServerLocale() {
		return Locale.getDefault();
	}

	/**
	 * Returns the first of the locales a request prefers, or the default locale when it names none.
	 */
	public static Locale getPreferredLocale(Enumeration<Locale> locales) {
		return (locales != null && locales.hasMoreElements()) ? locales.nextElement() : Constants.DEFAULT_LOCALE;
	}

	/**
	 * Writes the titles and then the descriptions of the object as model:title and
	 * model:description elements holding one base:nls-string per locale; an element without any
	 * text is left out.
	 */
	public static void addTitleAndDescription(Localized localized, DefaultAtomContentHandler handler) throws SAXException {
		if (localized.getLocales() == null) {
			return;
		}
		for (String element : new String[] { "title", "description" }) {
			boolean open = false;
			for (Locale locale : localized.getLocales()) {
				String text = "title".equals(element) ? localized.getTitle(locale) : localized.getDescription(locale);
				if (text == null) {
					continue;
				}
				if (!open) {
					handler.startElement(MODEL_NS, element, "model:" + element, com.ibm.mm.xml.utils.Constants.NULL_ATTRS);
					open = true;
				}
				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute("xml:lang", locale.toString());
				handler.startElement(BASE_NS, "nls-string", "base:nls-string", atts);
				handler.text(text);
				handler.endElement(BASE_NS, "nls-string", "base:nls-string");
			}
			if (open) {
				handler.endElement(MODEL_NS, element, "model:" + element);
			}
		}
	}
}
