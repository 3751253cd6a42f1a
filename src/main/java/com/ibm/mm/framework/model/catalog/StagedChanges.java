package com.ibm.mm.framework.model.catalog;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotInsertNodeException;
import com.ibm.mashups.exceptions.CannotInstantiateModifiableNodeException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The changes a controller stages for one list of committed nodes: the nodes it created, those of
 * them inserted (with the node each goes before), modifiable copies of committed nodes and
 * deletions. The model checks and applies them under its lock.
 */
class StagedChanges<N extends CatalogNodeImpl> {

	private final Class<N> type;
	private final List<N> created = new ArrayList<N>();
	private final Map<N, ObjectID> inserted = new LinkedHashMap<N, ObjectID>();
	private final Map<ObjectID, N> changed = new LinkedHashMap<ObjectID, N>();
	private final Set<ObjectID> deleted = new LinkedHashSet<ObjectID>();

	StagedChanges(Class<N> type) {
		this.type = type;
	}

	/**
	 * Makes a node of the wanted type with a fresh identifier.
	 */
	N create(Class<?> wanted, N node) throws CannotInstantiateModifiableNodeException {
		if (wanted == null || !wanted.isAssignableFrom(type)) {
			throw new CannotInstantiateModifiableNodeException("Cannot create a node of type " + wanted);
		}
		created.add(node);
		return node;
	}

	/**
	 * Returns the node itself when this controller created it, else its modifiable copy, made once.
	 */
	N getModifiable(Object node) throws CannotInstantiateModifiableNodeException {
		if (created.contains(node)) {
			return type.cast(node);
		}
		if (!type.isInstance(node)) {
			throw new CannotInstantiateModifiableNodeException("No node to modify: " + node);
		}
		ObjectID id = type.cast(node).getObjectID();
		N copy = changed.get(id);
		if (copy == null) {
			copy = type.cast(type.cast(node).copy());
			changed.put(id, copy);
		}
		return copy;
	}

	void insert(Object node, Object next, Locator committed) throws ObjectNotFoundException, CannotInsertNodeException {
		if (!created.contains(node) || inserted.containsKey(node)) {
			throw new CannotInsertNodeException("Only a new node can be inserted, and only once: " + node);
		}
		ObjectID nextID = null;
		if (next != null) {
			if (!(next instanceof Identifiable) || committed.findByID(((Identifiable) next).getObjectID()) == null) {
				throw new ObjectNotFoundException("No node to insert before: " + next);
			}
			nextID = ((Identifiable) next).getObjectID();
		}
		inserted.put(type.cast(node), nextID);
	}

	void delete(Object node) {
		if (created.remove(node)) {
			inserted.remove(node);
		} else {
			ObjectID id = ((Identifiable) node).getObjectID();
			changed.remove(id);
			deleted.add(id);
		}
	}

	/**
	 * Fails when a node that the changes name is no longer in the list.
	 */
	void check(List<N> nodes) throws CannotCommitException {
		List<ObjectID> named = new ArrayList<ObjectID>(changed.keySet());
		named.addAll(deleted);
		for (ObjectID next : inserted.values()) {
			if (next != null) {
				named.add(next);
			}
		}
		for (ObjectID id : named) {
			if (indexOf(nodes, id) < 0) {
				throw new CannotCommitException("The node " + id + " is no longer in the catalog");
			}
		}
	}

	/**
	 * Applies the checked changes to the list, stamps the nodes with the time and forgets them.
	 */
	void apply(List<N> nodes, Date time) {
		for (N node : changed.values()) {
			node.stamp(time, false);
			nodes.set(indexOf(nodes, node.getObjectID()), node);
		}
		for (ObjectID id : deleted) {
			nodes.remove(indexOf(nodes, id));
		}
		for (Map.Entry<N, ObjectID> insert : inserted.entrySet()) {
			insert.getKey().stamp(time, true);
			int index = (insert.getValue() == null) ? -1 : indexOf(nodes, insert.getValue());
			nodes.add(index < 0 ? nodes.size() : index, insert.getKey());
		}
		created.clear();
		inserted.clear();
		changed.clear();
		deleted.clear();
	}

	static int indexOf(List<? extends Identifiable> nodes, ObjectID id) {
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).getObjectID().equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
