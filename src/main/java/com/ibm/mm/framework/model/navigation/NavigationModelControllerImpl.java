/*
 * Lets one request edit the shared navigation. Pages are created or copied into a local map.
 * Insert and delete only record closures that the model runs against its tree at commit, in
 * staging order. Each page's layout controller keeps at most one staged root fragment in the
 * shared fragment map. Tree queries go to the committed model, so staged inserts and deletes stay
 * hidden from them until commit.
 */
package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.LayoutModelController;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.navigation.NavigationLocator;
import com.ibm.mashups.navigation.NavigationNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Changes the shared navigation model for one request. Created pages and modifiable copies are
 * kept here, tree changes and layout fragments (null for a removed one) are staged in order, and
 * commit hands all of them to the model. Reads answer the committed model; the locator also finds this controller's pages.
 */
public class NavigationModelControllerImpl implements NavigationModelController, NavigationLocator {

	private final NavigationModelImpl model;
	private final Map<ObjectID, NavigationPageImpl> pages = new LinkedHashMap<ObjectID, NavigationPageImpl>();
	private final Set<ObjectID> created = new LinkedHashSet<ObjectID>();
	/**
	 * IDs are taken when a change is staged; nothing is checked against the tree until the model
	 * runs these at commit.
	 */
	private final List<NavigationModelImpl.TreeChange> changes = new ArrayList<NavigationModelImpl.TreeChange>();
	/**
	 * A key with a null value marks a deleted root fragment, while a missing key means the
	 * committed root still applies.
	 */
	private final Map<ObjectID, LayoutFragmentImpl> fragments = new LinkedHashMap<ObjectID, LayoutFragmentImpl>();

	NavigationModelControllerImpl(NavigationModelImpl model) {
		this.model = model;
	}

	/**
	 * Makes a new page; the type is always NavigationPage.
	 */
	public Object create(Class<?> type, Object data) {
		// The type and data are ignored.
		NavigationPageImpl page = new NavigationPageImpl(NavigationModelImpl.newID(null));
		pages.put(page.getObjectID(), page);
		created.add(page.getObjectID());
		return page;
	}

	public Object getModifiableNode(Object node) {
		ObjectID id = NavigationModelImpl.idOf(node);
		NavigationPageImpl page = pages.get(id);
		// The committed page is copied only once per ID; later calls return the same copy, so
		// edits made through it add up.
		if (page == null) {
			NavigationPageImpl committed = (NavigationPageImpl) model.findByID(id);
			if (committed != null) {
				page = committed.copy();
				pages.put(id, page);
			}
		}
		return page;
	}

	public void insert(Object node, Object parent, Object nextSibling) {
		final ObjectID id = NavigationModelImpl.idOf(node);
		final ObjectID parentID = NavigationModelImpl.idOf(parent);
		final ObjectID nextID = NavigationModelImpl.idOf(nextSibling);
		changes.add(tree -> tree.insert(id, parentID, nextID));
	}

	public void delete(Object node) {
		final ObjectID id = NavigationModelImpl.idOf(node);
		changes.add(tree -> tree.delete(id));
	}

	/**
	 * Applies everything staged, or nothing when a change fails; the controller starts afresh
	 * either way.
	 */
	public void commit() throws CannotCommitException {
		try {
			// The finally block clears all staged state even when the model refuses, so a failed
			// commit discards this request's edits.
			model.commit(pages, created, changes, fragments);
		} finally {
			pages.clear();
			created.clear();
			changes.clear();
			fragments.clear();
		}
	}

	public LayoutModelController getLayoutModelController(final ObjectID pageID) {
		return new LayoutModelController() {
			public Object getRoot() {
				// Uses containsKey so that a staged deletion (null) hides the committed root
				// instead of falling back to it.
				return fragments.containsKey(pageID) ? fragments.get(pageID) : model.getLayoutRoot(pageID);
			}

			public Object getModifiableNode(Object fragment) {
				LayoutFragmentImpl root = (LayoutFragmentImpl) getRoot();
				// Only the page's current root fragment can be made modifiable; any other fragment
				// gets null.
				if (root == null || !root.getObjectID().equals(NavigationModelImpl.idOf(fragment))) {
					return null;
				}
				// A null here can only mean that nothing is staged yet, because a staged deletion
				// already returned null above, so the committed root is copied once.
				if (fragments.get(pageID) == null) {
					root = root.copy();
					fragments.put(pageID, root);
				}
				return root;
			}

			public Object create(Class<?> type, Object data) {
				// Replaces any fragment already staged for the page; the true flag marks it as
				// created.
				LayoutFragmentImpl fragment = new LayoutFragmentImpl(NavigationModelImpl.newID(null), model, pageID, true);
				fragments.put(pageID, fragment);
				return fragment;
			}

			public void delete(Object fragment) {
				LayoutFragmentImpl root = (LayoutFragmentImpl) getRoot();
				if (root != null && root.getObjectID().equals(NavigationModelImpl.idOf(fragment))) {
					// Stores null instead of removing the key, so getRoot reports no root rather
					// than the committed one.
					fragments.put(pageID, null);
				}
			}
		};
	}

	public Object getRoot() {
		return model.getRoot();
	}

	public Locator getLocator() {
		return this;
	}

	/**
	 * This controller's own pages come first, including created pages that were never inserted.
	 */
	public Object findByID(ObjectID id) {
		NavigationPageImpl page = pages.get(id);
		return (page != null) ? page : model.findByID(id);
	}

	public NavigationNode findSharedNavigationRoot() {
		return model.findSharedNavigationRoot();
	}

	public boolean hasChildren(Object node) {
		return model.hasChildren(node);
	}

	public ListModel getChildren(Object node) {
		return model.getChildren(node);
	}

	public Object getParent(Object node) throws ObjectNotFoundException {
		return model.getParent(node);
	}

	public int getChildrenCount(Object node) throws ObjectNotFoundException {
		return model.getChildrenCount(node);
	}
}
