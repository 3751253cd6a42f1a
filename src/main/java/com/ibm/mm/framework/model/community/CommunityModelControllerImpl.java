package com.ibm.mm.framework.model.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.model.CommunityModelController;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Changes the shared community model for one request. Created communities and modifiable copies
 * are kept here until commit hands them to the model; a created one that was not inserted is
 * dropped. The locator also finds this controller's communities.
 */
class CommunityModelControllerImpl implements CommunityModelController, Locator {

	private final CommunityModelImpl model;
	private final Map<ObjectID, CommunityImpl> communities = new LinkedHashMap<ObjectID, CommunityImpl>();
	private final Set<ObjectID> created = new HashSet<ObjectID>();
	private final Set<ObjectID> inserted = new LinkedHashSet<ObjectID>();
	private final Set<ObjectID> deleted = new LinkedHashSet<ObjectID>();

	CommunityModelControllerImpl(CommunityModelImpl model) {
		this.model = model;
	}

	public Object create(Class<?> type, Object data) {
		CommunityImpl community = new CommunityImpl(CommunityModelImpl.newID());
		communities.put(community.getObjectID(), community);
		created.add(community.getObjectID());
		return community;
	}

	public Object getModifiableNode(Object node) {
		ObjectID id = idOf(node);
		CommunityImpl community = communities.get(id);
		if (community == null && !deleted.contains(id)) {
			CommunityImpl committed = (CommunityImpl) model.findByID(id);
			if (committed != null) {
				community = committed.copy();
				communities.put(id, community);
			}
		}
		return community;
	}

	/**
	 * Places a community this controller created in the model.
	 */
	public void insert(Object node) {
		ObjectID id = idOf(node);
		if (created.contains(id)) {
			inserted.add(id);
		}
	}

	public void delete(Object node) {
		ObjectID id = idOf(node);
		communities.remove(id);
		inserted.remove(id);
		if (!created.remove(id)) {
			deleted.add(id);
		}
	}

	/**
	 * Applies everything staged, or nothing when the model refuses it; the controller starts
	 * afresh either way.
	 */
	public void commit() throws CannotCommitException {
		try {
			communities.keySet().removeIf(id -> created.contains(id) && !inserted.contains(id));
			model.commit(communities, inserted, deleted);
		} finally {
			communities.clear();
			created.clear();
			inserted.clear();
			deleted.clear();
		}
	}

	public Locator getLocator() {
		return this;
	}

	public Object findByID(ObjectID id) {
		CommunityImpl community = communities.get(id);
		return (community != null || deleted.contains(id)) ? community : model.findByID(id);
	}

	public ListModel getCommunities() {
		return model.getCommunities();
	}

	private static ObjectID idOf(Object node) {
		return (node instanceof Identifiable) ? ((Identifiable) node).getObjectID() : null;
	}
}
