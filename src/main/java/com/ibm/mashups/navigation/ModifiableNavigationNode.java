package com.ibm.mashups.navigation;

import com.ibm.mashups.ModifiableLocalized;
import com.ibm.mashups.ModifiableMetaDataProvider;

/**
 * A navigation node whose titles, descriptions and metadata can be changed; the changes take
 * effect when the controller that handed it out commits.
 */
public interface ModifiableNavigationNode extends NavigationNode, ModifiableLocalized, ModifiableMetaDataProvider {
}
