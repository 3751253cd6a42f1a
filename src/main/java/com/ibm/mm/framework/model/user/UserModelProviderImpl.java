/*
 * Loads the user directory in one constructor pass: first the attribute definitions, grouped by
 * their entity attribute, then users and groups built with those definitions, and last the member
 * links of each group. The order matters because entities copy only attributes that are already
 * defined, and member links need both ends loaded. Afterwards the model and the definitions are
 * only read.
 */
package com.ibm.mm.framework.model.user;

import com.ibm.mashups.model.UserModel;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.user.Attribute;
import com.ibm.mm.framework.rest.user.AttributeHandler;

import java.io.InputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides the read-only user model and serves the attribute definitions of its users and groups.
 * Both are read once from the data file user-directory.xml, which stands for the user directory.
 */
public class UserModelProviderImpl implements UserModelProvider, AttributeHandler {

	/**
	 * The leading slash makes Class.getResourceAsStream resolve from the class path root instead
	 * of this class's package.
	 */
	private static final String DATA_FILE = "/user-directory.xml";

	private final UserModelImpl model = new UserModelImpl();

	/** The attribute definitions by entity type ("User" or "Group"), in the order of the file. */
	private final Map<String, Set<Attribute>> attributes = new HashMap<String, Set<Attribute>>();

	public UserModelProviderImpl() {
		final Element root;
		try (InputStream in = UserModelProviderImpl.class.getResourceAsStream(DATA_FILE)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + DATA_FILE, e);
		}
		// getElementsByTagName searches all descendants in document order, so attribute elements
		// at any depth count, and each type's definitions keep file order.
		for (Element element : elements(root, "attribute")) {
			definitions(element.getAttribute("entity")).add(new Attribute(element.getAttribute("name"),
					element.getAttribute("type"), Boolean.parseBoolean(element.getAttribute("multiValued"))));
		}
		final Date loaded = new Date();
		for (Element element : elements(root, "user")) {
			final String id = element.getAttribute("id");
			// The id serves as both identifier and unique name; a later user or group with the
			// same id replaces the earlier entry, and groups are put after users.
			model.entities.put(id, new EntityNode.UserNode(Activator.getIdentificationService().generateID(id, id), element, definitions("User"), loaded));
		}
		for (Element element : elements(root, "group")) {
			final String id = element.getAttribute("id");
			model.entities.put(id, new EntityNode.GroupNode(Activator.getIdentificationService().generateID(id, id), element, definitions("Group"), loaded));
		}
		// Members are linked in a second pass, so a group may list a group that appears later in
		// the file; a member id that was not loaded makes get return null and the constructor
		// throw NullPointerException.
		for (Element group : elements(root, "group")) {
			for (Element member : elements(group, "member")) {
				model.entities.get(member.getTextContent().trim()).groups.add((EntityNode.GroupNode) model.entities.get(group.getAttribute("id")));
			}
		}
	}

	public UserModel getUserModel() {
		return model;
	}

	/**
	 * Returns the user whose identifier is the name of the request's principal.
	 */
	public User getCurrentUser(final HttpServletRequest request) {
		final Principal principal = request.getUserPrincipal();
		// A request without a principal, or whose principal names a group or an unknown id, gives
		// null.
		final Object user = (principal == null) ? null : model.entities.get(principal.getName());
		return (user instanceof User) ? (User) user : null;
	}

	public Set<Attribute> getAttributes(final String entityType, final String name) {
		final Set<Attribute> found = new LinkedHashSet<Attribute>();
		// An unknown entity type gives an empty set, and a null name returns all of its
		// definitions. The result is a new unmodifiable set, so callers cannot alter the stored
		// definitions.
		for (Attribute attribute : attributes.getOrDefault(entityType, Collections.<Attribute>emptySet())) {
			if (name == null || name.equals(attribute.getAttributeName())) {
				found.add(attribute);
			}
		}
		return Collections.unmodifiableSet(found);
	}

	private Set<Attribute> definitions(final String entityType) {
		Set<Attribute> definitions = attributes.get(entityType);
		if (definitions == null) {
			definitions = new LinkedHashSet<Attribute>();
			attributes.put(entityType, definitions);
		}
		return definitions;
	}

	private static Element[] elements(final Element parent, final String name) {
		final NodeList nodes = parent.getElementsByTagName(name);
		final Element[] elements = new Element[nodes.getLength()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = (Element) nodes.item(i);
		}
		return elements;
	}
}
