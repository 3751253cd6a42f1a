package com.ibm.mashups.user;

/**
 * A user of the user directory.
 */
public interface User extends Entity {
}
