package com.ibm.mm.framework.model.user;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.rest.user.Attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A user or group of the user model. Its metadata are the values of its defined attributes, in
 * the order of the definitions; it sorts by displayName, then by identifier.
 */
abstract class EntityNode implements Entity, MetaData, Comparable<EntityNode> {

	private final ObjectID objectID;
	private final Date created;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** The groups this entity is a direct member of. */
	final List<GroupNode> groups = new ArrayList<GroupNode>();

	EntityNode(final ObjectID objectID, final Element element, final Set<Attribute> definitions, final Date created) {
		this.objectID = objectID;
		this.created = created;
		for (Attribute definition : definitions) {
			final String name = definition.getAttributeName();
			if (element.hasAttribute(name)) {
				values.put(name, element.getAttribute(name));
			}
		}
	}

	public ObjectID getObjectID() {
		return objectID;
	}

	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return created;
	}

	public MetaData getMetaData() {
		return this;
	}

	public Collection<String> getNames() {
		return values.keySet();
	}

	public String getValue(final String name) {
		return values.get(name);
	}

	public int compareTo(final EntityNode other) {
		final int order = Objects.toString(getValue("displayName"), "").compareTo(Objects.toString(other.getValue("displayName"), ""));
		return (order != 0) ? order : objectID.getIdentifier().compareTo(other.objectID.getIdentifier());
	}

	/**
	 * A user of the user model.
	 */
	static final class UserNode extends EntityNode implements User {

		UserNode(final ObjectID objectID, final Element element, final Set<Attribute> definitions, final Date created) {
			super(objectID, element, definitions, created);
		}
	}

	/**
	 * A group of the user model.
	 */
	static final class GroupNode extends EntityNode implements Group {

		GroupNode(final ObjectID objectID, final Element element, final Set<Attribute> definitions, final Date created) {
			super(objectID, element, definitions, created);
		}
	}
}
