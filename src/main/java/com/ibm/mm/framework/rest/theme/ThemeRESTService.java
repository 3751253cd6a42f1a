/*
 * Creates read-only data sources for theme REST requests. The constructor fetches the theme model
 * provider once and fails with a RuntimeException when none is registered. Each newSource call
 * builds a fresh ThemeXmlDataSource that shares that provider and one Atom reader factory, then
 * resets it with the request context. Writing is not offered: newSink always throws
 * UnsupportedOperationException.
 */
package com.ibm.mm.framework.rest.theme;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.ThemeModelProvider;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Factory of {@link DataSource}
 * 
 */
public class ThemeRESTService implements RESTService {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
		", " + //$NON-NLS-1$ //$NON-NLS-2$
		"(C) 5724-U69 Copyright Example Corp. 2008" + " - All Rights reserved. US Government Users Restricted Rights" + " - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * One factory instance is shared by every source this service creates.
	 */
	protected final AtomXMLReaderFactory iAtomFactory =
		new AtomXMLReaderFactoryImpl();

	private final ThemeModelProvider themeModelProvider;

	public ThemeRESTService() {
		final ModelProvider mp =
			Activator.getModelProvider("com.ibm.mashups.model.theme");
		if (mp == null) {
			throw new RuntimeException("No Theme Model implementation provided");
		}
		// The assertion runs only when assertions are enabled. Otherwise, a provider of another
		// type fails at the cast with ClassCastException.
		assert (mp instanceof ThemeModelProvider);
		themeModelProvider = (ThemeModelProvider) mp;

	}

	public DataSink newSink(Context context) throws IOException {
		throw new UnsupportedOperationException();
	}

	public DataSource newSource(Context context) throws IOException {
		try {
			final ThemeXmlDataSource theSource =
				new ThemeXmlDataSource(themeModelProvider, iAtomFactory);
			theSource.reset(context);
			return theSource;
		} catch (SAXException se) {
			// A SAXException from building or resetting the source is wrapped as
			// LocalizedIOException, so callers only need to handle IOException.
			throw new LocalizedIOException(se);
		}
	}
}
