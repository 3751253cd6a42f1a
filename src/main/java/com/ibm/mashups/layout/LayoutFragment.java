package com.ibm.mashups.layout;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.MetaDataProvider;
import com.ibm.mashups.TimeStamped;

/**
 * A fragment of a page's layout, holding markup.
 */
public interface LayoutFragment extends Identifiable, TimeStamped, Localized, MetaDataProvider {

	/**
	 * Returns the markup of the fragment, or null when none was written.
	 */
	String getMarkup();
}
