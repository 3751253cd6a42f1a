package com.ibm.mm.framework.model.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Localized;
import com.ibm.mm.framework.model.LocalizedNode;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What themes and skins share, read from their element of the data file: the id, the context and
 * resource roots, and a title and description per locale. They are ordered by their title in the
 * default locale.
 */
abstract class DecorationImpl extends LocalizedNode implements Decoration, Comparable<Localized> {

	private final String contextRoot;
	private final String resourceRoot;

	/**
	 * The model is read-only, so a decoration is last modified when it was read.
	 */
	DecorationImpl(Element element, Date created) {
		super(Activator.getIdentificationService().generateID(element.getAttribute("id"), null), created);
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

	public String getContextRoot() {
		return contextRoot;
	}

	public String getResourceRoot() {
		return resourceRoot;
	}

	public int compareTo(Localized other) {
		return String.valueOf(getTitle(Constants.DEFAULT_LOCALE)).compareTo(String.valueOf(other.getTitle(Constants.DEFAULT_LOCALE)));
	}
}
