package com.ibm.mashups.layout;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.MetaDataProvider;

/**
 * A fragment of a page's layout, holding markup.
 */
public interface LayoutFragment extends Identifiable, Localized, MetaDataProvider {
}
