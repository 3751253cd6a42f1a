package com.ibm.mm.framework.model.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.community.ModifiableCommunity;
import com.ibm.mashups.community.Participant;
import com.ibm.mashups.user.Entity;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A community of the model: its owner, linked page and participants by entity ID. Communities
 * held by the model are never changed; changes are made on copies.
 */
class CommunityImpl implements ModifiableCommunity, Cloneable {

	private final ObjectID id;
	private final Date created;
	Date lastModified;
	private Identifiable owner;
	private Identifiable linkedResource;
	private Map<ObjectID, Participant> participants = new LinkedHashMap<ObjectID, Participant>();

	CommunityImpl(ObjectID id) {
		this.id = id;
		created = new Date();
		lastModified = created;
	}

	public ObjectID getObjectID() {
		return id;
	}

	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public Identifiable getOwner() {
		return owner;
	}

	public void setOwner(Identifiable owner) {
		this.owner = owner;
	}

	public Identifiable getLinkedResource() {
		return linkedResource;
	}

	public void setLinkedResource(Identifiable resource) {
		linkedResource = resource;
	}

	/**
	 * Returns the participants in the order they were first added.
	 */
	public Collection<Participant> getParticipants() {
		return Collections.unmodifiableCollection(participants.values());
	}

	public void addParticipant(final Entity entity, final int accessLevel) {
		participants.put(entity.getObjectID(), new Participant() {
			public Entity getEntity() {
				return entity;
			}

			public int getAccessLevel() {
				return accessLevel;
			}
		});
	}

	public void removeParticipants() {
		participants.clear();
	}

	/**
	 * Returns a copy whose participants change apart from this one's.
	 */
	CommunityImpl copy() {
		try {
			CommunityImpl copy = (CommunityImpl) clone();
			copy.participants = new LinkedHashMap<ObjectID, Participant>(participants);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
