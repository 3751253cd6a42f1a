package com.ibm.mashups.community;

import com.ibm.mashups.user.Entity;

/**
 * A user or group taking part in a community, with its access level.
 */
public interface Participant {

	Entity getEntity();

	int getAccessLevel();
}
