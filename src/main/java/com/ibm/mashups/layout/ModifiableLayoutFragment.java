package com.ibm.mashups.layout;

import com.ibm.mashups.ModifiableMetaDataProvider;

import java.io.Writer;

/**
 * A layout fragment that can be changed. Its markup is written through getWriter and kept when
 * that writer is closed; the other changes take effect when the controller commits.
 */
public interface ModifiableLayoutFragment extends LayoutFragment, ModifiableMetaDataProvider {

	void removeTitles();

	void removeDescriptions();

	Writer getWriter();
}
