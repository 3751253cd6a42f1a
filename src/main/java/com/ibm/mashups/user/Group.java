package com.ibm.mashups.user;

/**
 * A group of the user directory, whose members are users and other groups.
 */
public interface Group extends Entity {
}
