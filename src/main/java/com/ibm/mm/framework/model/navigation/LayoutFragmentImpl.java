package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.layout.ModifiableLayoutFragment;

import java.io.StringWriter;
import java.io.Writer;

/**
 * The root fragment of a page's layout, which holds the page's markup.
 */
public class LayoutFragmentImpl extends ModelObject implements ModifiableLayoutFragment {

	private final NavigationModelImpl model;
	private final ObjectID pageID;
	/** Whether the fragment was made by a controller's create, to become the page's root. */
	final boolean created;
	private String markup;

	LayoutFragmentImpl(ObjectID id, NavigationModelImpl model, ObjectID pageID, boolean created) {
		super(id);
		this.model = model;
		this.pageID = pageID;
		this.created = created;
	}

	ObjectID getPageID() {
		return pageID;
	}

	/**
	 * Returns the markup of the fragment, or null when none was written.
	 */
	public String getMarkup() {
		return markup;
	}

	void setMarkup(String markup) {
		this.markup = markup;
	}

	public void removeTitles() {
		titles.clear();
	}

	public void removeDescriptions() {
		descriptions.clear();
	}

	/**
	 * Returns a writer for the markup. Closing it replaces the fragment's markup and stores it in
	 * the model at once, without a commit.
	 */
	public Writer getWriter() {
		return new StringWriter() {
			@Override
			public void close() {
				markup = toString();
				model.storeMarkup(LayoutFragmentImpl.this);
			}
		};
	}

	@Override
	LayoutFragmentImpl copy() {
		return (LayoutFragmentImpl) super.copy();
	}
}
