package com.ibm.mashups.navigation;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.TimeStamped;

/**
 * A node of the navigation tree.
 */
public interface NavigationNode extends Identifiable, Localized, TimeStamped {
}
