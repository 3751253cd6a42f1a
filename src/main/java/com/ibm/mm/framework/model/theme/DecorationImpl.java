package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Localized;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What themes and skins share, read from their element of the data file: the id, the context and
 * resource roots, and a title and description per locale. They are ordered by their title in the
 * default locale.
 */
abstract class DecorationImpl implements Decoration, Localized, Comparable<Localized> {

	private final ObjectID id;
	private final Date created;
	private final String contextRoot;
	private final String resourceRoot;
	private final Map<Locale, String> titles = new LinkedHashMap<Locale, String>();
	private final Map<Locale, String> descriptions = new LinkedHashMap<Locale, String>();

	DecorationImpl(Element element, Date created) {
		this.id = Activator.getIdentificationService().generateID(element.getAttribute("id"), null);
		this.created = created;
		this.contextRoot = element.getAttribute("contextRoot");
		this.resourceRoot = element.getAttribute("resourceRoot");
		for (Element title : children(element, "title")) {
			titles.put(Locale.forLanguageTag(title.getAttribute("lang")), title.getTextContent());
		}
		for (Element description : children(element, "description")) {
			descriptions.put(Locale.forLanguageTag(description.getAttribute("lang")), description.getTextContent());
		}
	}

	/**
	 * Returns the child elements of the given name, in document order.
	 */
	static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				children.add((Element) n);
			}
		}
		return children;
	}

	public ObjectID getObjectID() {
		return id;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * The model is read-only, so nothing changes after it was read.
	 */
	public Date getLastModified() {
		return created;
	}

	public String getContextRoot() {
		return contextRoot;
	}

	public String getResourceRoot() {
		return resourceRoot;
	}

	public String getTitle(Locale locale) {
		return titles.get(locale);
	}

	public String getDescription(Locale locale) {
		return descriptions.get(locale);
	}

	public Collection<Locale> getLocales() {
		Set<Locale> locales = new LinkedHashSet<Locale>(titles.keySet());
		locales.addAll(descriptions.keySet());
		return locales;
	}

	public int compareTo(Localized other) {
		return String.valueOf(getTitle(Constants.DEFAULT_LOCALE)).compareTo(String.valueOf(other.getTitle(Constants.DEFAULT_LOCALE)));
	}
}
