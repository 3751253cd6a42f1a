package com.ibm.mashups.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.TimeStamped;

import java.util.Collection;

/**
 * A community: its owner, the navigation page it is linked to and its participants.
 */
public interface Community extends Identifiable, TimeStamped {

	/**
	 * Returns the user or group that owns the community.
	 */
	Identifiable getOwner();

	/**
	 * Returns the navigation page of the community.
	 */
	Identifiable getLinkedResource();

	Collection<Participant> getParticipants();
}
