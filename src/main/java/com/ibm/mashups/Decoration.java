package com.ibm.mashups;

/**
 * A decoration of the user interface, such as a theme or a skin.
 */
public interface Decoration extends Identifiable, TimeStamped {
}
