/*
 * Wraps the ThemeModel taken from a ThemeInputSource so that a ThemeVisitor can walk it. accept
 * hands this object to visitThemeModel, and the visitor then asks back for theme or skin iterators
 * or single lookups. The nested iterators adapt the model's own iterators and wrap each Theme or
 * Skin in a new acceptor as next is called. Lookups convert a string id through an
 * IdentificationService that is fetched on first use and cached.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.theme.Skin;
import com.ibm.mashups.theme.Theme;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.theme.ThemeInputSource;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

import java.util.Iterator;

public class ThemeModelAcceptor implements Acceptor<ThemeVisitor> {

	private final static String COPYRIGHT =
        "Licensed Materials - Property of IBM, "+
        ", "+
        "(C) 5724-U69 Copyright IBM Corp. 2008 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Read-only adapter: hasNext follows the delegate, and each next creates a fresh
	 * ThemeAcceptor, so two walks give distinct wrapper objects.
	 */
	public static final class ThemeAcceptorIterator implements Iterator<ThemeAcceptor> {

		private final Iterator<Theme> delegate;

		public ThemeAcceptorIterator(Iterator<Theme> delegate) {
			this.delegate = delegate;
		}

		public boolean hasNext() {
			return this.delegate.hasNext();
		}

		public ThemeAcceptor next() {
			return new ThemeAcceptor( this.delegate.next() );
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public static final class SkinAcceptorIterator implements Iterator<SkinAcceptor> {
		private final Iterator<Skin> delegate;

		public SkinAcceptorIterator(Iterator<Skin> delegate) {
			this.delegate = delegate;
		}

		public boolean hasNext() {
			return this.delegate.hasNext();
		}

		public SkinAcceptor next() {
			return new SkinAcceptor(this.delegate.next());
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private final ThemeModel model;
	/**
	 * Filled by getService on the first lookup and reused after that.
	 */
	private IdentificationService idService;

	public ThemeModelAcceptor(ThemeInputSource inputSrc) {
		this.model = inputSrc.getModel();
	}

	/**
	 * Entry point of the visit; the visitor drives everything from here through callbacks.
	 */
	public void accept(ThemeVisitor visitor) throws ParseException {
		visitor.visitThemeModel(this);
	}

	/**
	 * @returns An iterator over all themes in the model, where each theme is an acceptor.
	 */
	public Iterator<ThemeAcceptor> themeIterator() {
		return new ThemeAcceptorIterator( this.model.iterator() );
	}

	/**
	 * @param acceptor
	 * @returns An iterator over all skins in the theme represented by the acceptor,
	 *          where each skin is an acceptor
	 */
	public Iterator<SkinAcceptor> skinIterator(ThemeAcceptor acceptor) {
		return new SkinAcceptorIterator( this.model.getSkinModel( acceptor).iterator() );
	}

	public ThemeAcceptor locateTheme(String id) {
		// generateID converts the string to an object id, and the model's locator finds the theme.
		// A miss returns null rather than an acceptor.
		Theme theme = (Theme) this.model.getLocator().findByID(getService().generateID(id, null));
		return ( theme == null ) ? null : new ThemeAcceptor(theme);
	}

	public SkinAcceptor locateSkin(Theme theme, String id) {
		// Looks the id up in the skin model of the given theme; a miss returns null.
		Skin skin = (Skin) this.model.getSkinModel(theme).getLocator().findByID(getService().generateID(id, null));
		return ( skin == null ) ? null : new SkinAcceptor(skin);
	}

	/**
	 * Activator is asked only when a lookup first needs the service.
	 */
	private IdentificationService getService(){
		if( this.idService == null )
			this.idService = Activator.getIdentificationService();
		return this.idService;
	}

}
