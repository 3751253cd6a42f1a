/*
 * Serves lookups over the entities map, which the provider fills while loading and this class only
 * reads. Lookup by ID uses only the identifier string. Attribute searches scan all entities in
 * file order, filtering by class and value. Membership walks group links breadth-first. Results
 * come back as list models over fresh lists.
 */
package com.ibm.mm.framework.model.user;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.model.UserModel;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.GroupLocator;
import com.ibm.mashups.user.UserLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The read-only user model: its users and groups by identifier. It is its own locator.
 */
class UserModelImpl implements UserModel, UserLocator, GroupLocator {

	/** The users and groups by identifier, in the order of the data file. */
	final Map<String, EntityNode> entities = new LinkedHashMap<String, EntityNode>();

	public Locator getLocator() {
		return this;
	}

	public Object findByID(final ObjectID id) {
		// Only the identifier counts, so any ObjectID with a matching identifier finds the entity;
		// a null id throws NullPointerException.
		return entities.get(id.getIdentifier());
	}

	public ListModel findUsersByAttribute(final String name, final String value) {
		return find(EntityNode.UserNode.class, name, value);
	}

	public ListModel findGroupsByAttribute(final String name, final String value) {
		return find(EntityNode.GroupNode.class, name, value);
	}

	/**
	 * Follows the groups of the entity and of each group it reaches, so nested memberships count.
	 */
	public ListModel getMembership(final Entity entity) {
		final Set<EntityNode> membership = new LinkedHashSet<EntityNode>();
		// An entity this model does not have yields an empty membership, not an error.
		final EntityNode node = entities.get(entity.getObjectID().getIdentifier());
		final List<EntityNode> pending = new ArrayList<EntityNode>();
		if (node != null) {
			pending.add(node);
		}
		while (!pending.isEmpty()) {
			for (EntityNode group : pending.remove(0).groups) {
				// The set both collects the result and stops revisiting, so cycles end: with A in
				// B and B in A, the membership of A is B, then A.
				if (membership.add(group)) {
					pending.add(group);
				}
			}
		}
		return listModel(new ArrayList<EntityNode>(membership));
	}

	private ListModel find(final Class<? extends EntityNode> type, final String name, final String value) {
		final List<EntityNode> found = new ArrayList<EntityNode>();
		for (EntityNode node : entities.values()) {
			// A null name matches every entity of the type; otherwise the value must equal the
			// stored one, and a null value matches entities without that attribute.
			if (type.isInstance(node) && (name == null || Objects.equals(value, node.getValue(name)))) {
				found.add(node);
			}
		}
		return listModel(found);
	}

	private static ListModel listModel(final List<EntityNode> list) {
		return new ListModel() {
			public Iterator<EntityNode> iterator() {
				return list.iterator();
			}

			public int size() {
				return list.size();
			}
		};
	}
}
