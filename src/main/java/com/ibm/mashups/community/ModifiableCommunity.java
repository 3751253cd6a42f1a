package com.ibm.mashups.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.user.Entity;

/**
 * A community that can be changed; the changes take effect when the controller that handed it out
 * commits.
 */
public interface ModifiableCommunity extends Community {

	void setOwner(Identifiable owner);

	void setLinkedResource(Identifiable resource);

	/**
	 * Adds the entity as a participant, or changes the access level of the one it already is.
	 */
	void addParticipant(Entity entity, int accessLevel);

	void removeParticipants();
}
