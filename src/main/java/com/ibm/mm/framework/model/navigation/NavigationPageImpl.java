package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.navigation.ModifiableNavigationPage;
import com.ibm.mashups.navigation.SharedNavigationRoot;

/**
 * A navigation page: its texts, metadata, theme and community.
 */
public class NavigationPageImpl extends ModelObject implements ModifiableNavigationPage {

	private String theme;
	private ObjectID communityID;

	NavigationPageImpl(ObjectID id) {
		super(id);
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public ObjectID getCommunityID() {
		return communityID;
	}

	public void setCommunityID(ObjectID communityID) {
		this.communityID = communityID;
	}

	@Override
	NavigationPageImpl copy() {
		return (NavigationPageImpl) super.copy();
	}

	/**
	 * The root page of the shared navigation.
	 */
	static final class SharedRoot extends NavigationPageImpl implements SharedNavigationRoot {

		SharedRoot(ObjectID id) {
			super(id);
		}
	}
}
