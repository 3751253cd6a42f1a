/*
 * Builds a fresh fragment sink or source for each request from navigation providers looked up once
 * at construction, resets it with the request context and returns it. Setup failures become
 * LocalizedIOException. newSink converts only SAXException, while newSource converts any
 * Exception, so a missing page or a malformed uri reaches the caller wrapped in it.
 */
package com.ibm.mm.framework.rest.fragment;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.ModelControllerProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.exception.NoNavigationModelControllerImplException;
import com.ibm.mm.framework.rest.exception.NoNavigationModelImplException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * The service of page fragments ("fragment:id:&lt;page&gt;"): reads the root fragment of a
 * navigation page as an Atom entry and writes it from one, POST as a new root fragment and PUT
 * into the present one.
 */
public class FragmentRESTService implements RESTService {

	protected final NavigationModelProvider iNavigationModelProvider;
	protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
	/**
	 * One Atom reader factory shared by every sink and source this service creates.
	 */
	protected final AtomXMLReaderFactory iAtomFactory = new AtomXMLReaderFactoryImpl();

	/**
	 * Fails when the navigation model or its controller provider is not registered.
	 */
	public FragmentRESTService() {
		// Both lookups use the same model key, and a missing provider fails construction, so the
		// service never exists without both providers.
		ModelProvider modelProvider = Activator.getModelProvider("com.ibm.mashups.model.navigation"); //$NON-NLS-1$
		if (modelProvider == null) {
			throw new NoNavigationModelImplException();
		}
		iNavigationModelProvider = (NavigationModelProvider) modelProvider;

		ModelControllerProvider modelControllerProvider = Activator.getModelControllerProvider("com.ibm.mashups.model.navigation"); //$NON-NLS-1$
		if (modelControllerProvider == null) {
			throw new NoNavigationModelControllerImplException();
		}
		iNavigationModelControllerProvider = (NavigationModelControllerProvider) modelControllerProvider;
	}

	public DataSink newSink(Context context) throws IOException {
		try {
			// The sink also gets the controller provider, while the source looks one up itself in
			// its reset.
			FragmentXmlDataSink sink = new FragmentXmlDataSink(iNavigationModelProvider, iNavigationModelControllerProvider, iAtomFactory);
			sink.reset(context);
			return sink;
		} catch (SAXException e) {
			throw new LocalizedIOException(e);
		}
	}

	/**
	 * FragmentMediaRESTService casts this result to FragmentXmlDataSource, so the returned type
	 * must stay that class.
	 */
	public DataSource newSource(Context context) throws IOException {
		try {
			FragmentXmlDataSource source = new FragmentXmlDataSource(iNavigationModelProvider, iAtomFactory);
			source.reset(context);
			return source;
		} catch (Exception e) {
			throw new LocalizedIOException(e);
		}
	}
}
