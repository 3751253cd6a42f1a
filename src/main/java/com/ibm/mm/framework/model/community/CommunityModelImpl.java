package com.ibm.mm.framework.model.community;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.model.CommunityModel;
import com.ibm.mm.framework.persistence.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The communities shared by all requests, by ID in the order they were created. It is its own
 * locator; commits are applied under this object's lock.
 */
class CommunityModelImpl implements CommunityModel, Locator {

	private final Map<ObjectID, CommunityImpl> communities = new LinkedHashMap<ObjectID, CommunityImpl>();

	static ObjectID newID() {
		return Activator.getIdentificationService().generateID(UUID.randomUUID().toString(), null);
	}

	public Locator getLocator() {
		return this;
	}

	public synchronized Object findByID(ObjectID id) {
		return communities.get(id);
	}

	public synchronized ListModel getCommunities() {
		final List<CommunityImpl> list = new ArrayList<CommunityImpl>(communities.values());
		return new ListModel() {
			public Iterator<CommunityImpl> iterator() {
				return list.iterator();
			}

			public int size() {
				return list.size();
			}
		};
	}

	/**
	 * Stores the changed and inserted communities and removes the deleted ones, all or none: a
	 * community to change or delete that is no longer in the model fails the commit.
	 */
	synchronized void commit(Map<ObjectID, CommunityImpl> changed, Collection<ObjectID> inserted, Collection<ObjectID> deleted) throws CannotCommitException {
		List<ObjectID> named = new ArrayList<ObjectID>(changed.keySet());
		named.removeAll(inserted);
		named.addAll(deleted);
		for (ObjectID id : named) {
			if (!communities.containsKey(id)) {
				throw new CannotCommitException("The community " + id.getIdentifier() + " no longer exists");
			}
		}
		Date now = new Date();
		for (CommunityImpl community : changed.values()) {
			community.lastModified = now;
			communities.put(community.getObjectID(), community);
		}
		communities.keySet().removeAll(deleted);
	}
}
