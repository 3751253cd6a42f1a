package com.ibm.mm.framework.model.navigation;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.navigation.NavigationLocator;
import com.ibm.mashups.navigation.NavigationNode;
import com.ibm.mashups.navigation.SharedNavigationPage;
import com.ibm.mm.framework.persistence.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The navigation model shared by all requests: the root page and the shared navigation root,
 * each with a tree of pages below it, and the root layout fragment of each page, which every page
 * has from the start (without markup). Readers see the tree committed last; a commit builds a new
 * tree and publishes it at once.
 */
public class NavigationModelImpl implements NavigationModel, NavigationLocator {

	private static final String NOT_FOUND = "Navigation node not found"; //$NON-NLS-1$

	private final ObjectID rootID = newID("root"); //$NON-NLS-1$
	private final ObjectID sharedID = newID("shared"); //$NON-NLS-1$
	private volatile Tree tree = new Tree(Set.of(rootID, sharedID));
	private final Map<ObjectID, LayoutFragmentImpl> layouts = new ConcurrentHashMap<ObjectID, LayoutFragmentImpl>();

	public NavigationModelImpl() {
		tree.pages.put(rootID, new NavigationPageImpl(rootID));
		tree.pages.put(sharedID, new NavigationPageImpl.SharedRoot(sharedID));
		addLayout(rootID);
		addLayout(sharedID);
	}

	private void addLayout(ObjectID pageID) {
		layouts.put(pageID, new LayoutFragmentImpl(newID(null), this, pageID, false));
	}

	static ObjectID newID(String identifier) {
		return Activator.getIdentificationService().generateID(identifier == null ? UUID.randomUUID().toString() : identifier, null);
	}

	static ObjectID idOf(Object node) {
		return (node instanceof Identifiable) ? ((Identifiable) node).getObjectID() : null;
	}

	public Object getRoot() {
		return tree.pages.get(rootID);
	}

	public Locator getLocator() {
		return this;
	}

	public Object findByID(ObjectID id) {
		return (id == null) ? null : tree.pages.get(id);
	}

	public NavigationNode findSharedNavigationRoot() {
		return tree.pages.get(sharedID);
	}

	public boolean hasChildren(Object node) {
		return !tree.childrenOf(idOf(node)).isEmpty();
	}

	public ListModel getChildren(Object node) {
		Tree t = tree;
		final List<NavigationPageImpl> children = new ArrayList<NavigationPageImpl>();
		for (ObjectID id : t.childrenOf(idOf(node))) {
			children.add(t.pages.get(id));
		}
		return new ListModel() {
			public Iterator<NavigationPageImpl> iterator() {
				return children.iterator();
			}

			public int size() {
				return children.size();
			}
		};
	}

	public Object getParent(Object node) throws ObjectNotFoundException {
		Tree t = tree;
		ObjectID id = idOf(node);
		if (!t.pages.containsKey(id)) {
			throw new ObjectNotFoundException(NOT_FOUND);
		}
		ObjectID parent = t.parents.get(id);
		return (parent == null) ? null : t.pages.get(parent);
	}

	public int getChildrenCount(Object node) throws ObjectNotFoundException {
		Tree t = tree;
		ObjectID id = idOf(node);
		if (!t.pages.containsKey(id)) {
			throw new ObjectNotFoundException(NOT_FOUND);
		}
		return t.childrenOf(id).size();
	}

	/**
	 * Returns the root layout fragment of the page, or null for a page the model does not have.
	 */
	public LayoutFragmentImpl getLayoutRoot(ObjectID pageID) {
		return (pageID == null) ? null : layouts.get(pageID);
	}

	/**
	 * Applies the staged work of a controller, all or nothing: the created pages are added, the
	 * tree changes made in their order, then the changed pages stored, each page made a shared page
	 * when below the shared root and a plain one otherwise, and the layout fragments stored or
	 * removed; a created page gets an empty root fragment unless one is staged. A created page that
	 * ends up without a parent fails the commit.
	 */
	synchronized void commit(Map<ObjectID, NavigationPageImpl> pages, Collection<ObjectID> created, List<TreeChange> changes,
			Map<ObjectID, LayoutFragmentImpl> fragments) throws CannotCommitException {
		Tree t = tree.copy();
		for (ObjectID id : created) {
			t.pages.put(id, pages.get(id));
		}
		for (TreeChange change : changes) {
			change.apply(t);
		}
		Date now = new Date();
		for (NavigationPageImpl page : pages.values()) {
			ObjectID id = page.getObjectID();
			if (t.pages.containsKey(id)) {
				if (created.contains(id) && !t.parents.containsKey(id)) {
					throw new CannotCommitException("A new page needs a parent"); //$NON-NLS-1$
				}
				page.stamp(now, false);
				t.pages.put(id, page.copy());
			}
		}
		for (Map.Entry<ObjectID, NavigationPageImpl> entry : t.pages.entrySet()) {
			ObjectID top = entry.getKey();
			while (t.parents.get(top) != null) {
				top = t.parents.get(top);
			}
			boolean shared = !t.roots.contains(entry.getKey()) && top.equals(sharedID);
			if (shared != entry.getValue() instanceof SharedNavigationPage) {
				entry.setValue(entry.getValue().copy(shared));
			}
		}
		for (ObjectID id : created) {
			if (t.pages.containsKey(id)) {
				addLayout(id);
			}
		}
		tree = t;
		layouts.keySet().retainAll(t.pages.keySet());
		for (Map.Entry<ObjectID, LayoutFragmentImpl> entry : fragments.entrySet()) {
			LayoutFragmentImpl fragment = entry.getValue();
			if (fragment == null) {
				layouts.remove(entry.getKey());
			} else if (t.pages.containsKey(fragment.getPageID())) {
				fragment.stamp(now, false);
				layouts.put(fragment.getPageID(), fragment.copy());
			}
		}
	}

	/**
	 * Keeps the markup of a fragment whose writer was closed as its page's root markup. A created
	 * fragment becomes the page's root as it is; otherwise only the markup of the root changes.
	 */
	synchronized void storeMarkup(LayoutFragmentImpl fragment) {
		ObjectID pageID = fragment.getPageID();
		if (tree.pages.containsKey(pageID)) {
			LayoutFragmentImpl root = layouts.get(pageID);
			LayoutFragmentImpl stored = (root == null || fragment.created) ? fragment.copy() : root.copy();
			stored.setMarkup(fragment.getMarkup());
			stored.stamp(new Date(), false);
			layouts.put(pageID, stored);
		}
	}

	/**
	 * A change of the tree staged by a controller.
	 */
	interface TreeChange {
		void apply(Tree tree) throws CannotCommitException;
	}

	/**
	 * The pages by ID with their parents and ordered children. A published tree is never changed.
	 */
	static final class Tree {

		final Set<ObjectID> roots;
		final Map<ObjectID, NavigationPageImpl> pages = new HashMap<ObjectID, NavigationPageImpl>();
		final Map<ObjectID, ObjectID> parents = new HashMap<ObjectID, ObjectID>();
		final Map<ObjectID, List<ObjectID>> children = new HashMap<ObjectID, List<ObjectID>>();

		Tree(Set<ObjectID> roots) {
			this.roots = roots;
		}

		Tree copy() {
			Tree copy = new Tree(roots);
			copy.pages.putAll(pages);
			copy.parents.putAll(parents);
			for (Map.Entry<ObjectID, List<ObjectID>> entry : children.entrySet()) {
				copy.children.put(entry.getKey(), new ArrayList<ObjectID>(entry.getValue()));
			}
			return copy;
		}

		List<ObjectID> childrenOf(ObjectID id) {
			List<ObjectID> list = children.get(id);
			return (list == null) ? Collections.<ObjectID>emptyList() : list;
		}

		/**
		 * Places the node under the parent before next. When next is no child of the parent, a
		 * node that stays under the same parent keeps its place; any other is appended.
		 */
		void insert(ObjectID node, ObjectID parent, ObjectID next) throws CannotCommitException {
			if (!pages.containsKey(node) || !pages.containsKey(parent)) {
				throw new CannotCommitException(NOT_FOUND);
			}
			if (roots.contains(node)) {
				throw new CannotCommitException("A root cannot be moved"); //$NON-NLS-1$
			}
			for (ObjectID p = parent; p != null; p = parents.get(p)) {
				if (p.equals(node)) {
					throw new CannotCommitException("A page cannot be moved below itself"); //$NON-NLS-1$
				}
			}
			ObjectID oldParent = parents.get(node);
			int oldIndex = -1;
			if (oldParent != null) {
				oldIndex = children.get(oldParent).indexOf(node);
				children.get(oldParent).remove(oldIndex);
			}
			List<ObjectID> siblings = children.computeIfAbsent(parent, k -> new ArrayList<ObjectID>());
			int index = (next == null) ? -1 : siblings.indexOf(next);
			if (index < 0) {
				index = (next != null && parent.equals(oldParent)) ? oldIndex : siblings.size();
			}
			siblings.add(index, node);
			parents.put(node, parent);
		}

		/**
		 * Removes the node and its subtree.
		 */
		void delete(ObjectID node) throws CannotCommitException {
			if (!pages.containsKey(node)) {
				throw new CannotCommitException(NOT_FOUND);
			}
			if (roots.contains(node)) {
				throw new CannotCommitException("A root cannot be deleted"); //$NON-NLS-1$
			}
			ObjectID parent = parents.get(node);
			if (parent != null) {
				children.get(parent).remove(node);
			}
			remove(node);
		}

		private void remove(ObjectID node) {
			pages.remove(node);
			parents.remove(node);
			List<ObjectID> removed = children.remove(node);
			if (removed != null) {
				for (ObjectID child : removed) {
					remove(child);
				}
			}
		}
	}
}
