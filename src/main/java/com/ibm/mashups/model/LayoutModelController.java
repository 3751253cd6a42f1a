package com.ibm.mashups.model;

/**
 * Changes the layout of one page; its root fragment holds the page's markup.
 */
public interface LayoutModelController {

	/**
	 * Returns the root fragment of the page, or null when the page has none yet.
	 */
	Object getRoot();

	/**
	 * Returns a modifiable copy of the fragment, or null for none.
	 */
	Object getModifiableNode(Object fragment);

	/**
	 * Returns a new fragment (LayoutFragment), which becomes the page's root fragment.
	 */
	Object create(Class<?> type, Object data);

	/**
	 * Removes the fragment; without its root fragment, the page has none until one is created.
	 */
	void delete(Object fragment);
}
