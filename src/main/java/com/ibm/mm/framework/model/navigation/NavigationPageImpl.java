package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.navigation.ModifiableNavigationPage;
import com.ibm.mashups.navigation.SharedNavigationPage;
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
	 * Returns a copy of the page as a page of the shared navigation or as a plain page.
	 */
	NavigationPageImpl copy(boolean shared) {
		NavigationPageImpl page = shared ? new SharedPage(getObjectID()) : new NavigationPageImpl(getObjectID());
		copyTo(page);
		page.theme = theme;
		page.communityID = communityID;
		return page;
	}

	/**
	 * A page below the root of the shared navigation, at any depth.
	 */
	static final class SharedPage extends NavigationPageImpl implements SharedNavigationPage {

		SharedPage(ObjectID id) {
			super(id);
		}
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
