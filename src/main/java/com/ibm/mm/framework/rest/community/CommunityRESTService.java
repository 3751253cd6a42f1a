/*
 * Serves community REST requests by looking up, once at construction, the community, navigation
 * and user model providers from Activator, plus an Atom reader factory. These are handed to a
 * fresh data sink or source built for each request. newSink gets the controller providers as well,
 * while newSource gets only the community and navigation model providers and the factory. Each
 * object is reset with the request context before it is returned. SAX failures while building
 * either one are rethrown as LocalizedIOException.
 */
package com.ibm.mm.framework.rest.community;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.provider.CommunityModelControllerProvider;
import com.ibm.mashups.model.provider.CommunityModelProvider;
import com.ibm.mashups.model.provider.ModelControllerProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.atom.AtomXMLReaderFactoryImpl;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.community.exception.NoCommunityModelControllerImplException;
import com.ibm.mm.framework.rest.community.exception.NoCommunityModelImplException;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.exception.NoNavigationModelControllerImplException;
import com.ibm.mm.framework.rest.exception.NoNavigationModelImplException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;

import org.xml.sax.SAXException;

public class CommunityRESTService implements RESTService {
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008 - "
			+ "All Rights reserved. US Government Users Restricted Rights - " + "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

	protected final CommunityModelProvider communityModelProvider;

	protected final CommunityModelControllerProvider communityModelControllerProvider;

	protected final AtomXMLReaderFactory iAtomFactory;
	
	protected final NavigationModelProvider iNavigationModelProvider;

	protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
	
	protected final UserModelProvider iUserModelProvider;

	
	/**
	 * Fails fast: a missing community or navigation model or controller provider throws the
	 * matching No...ImplException, so the service cannot be built without them. The user model
	 * provider is not null-checked. With assertions off, a missing provider leaves
	 * iUserModelProvider null. With assertions on, the assert fails, since null is never an
	 * instance of anything.
	 */
	public CommunityRESTService() {
		ModelProvider mp = Activator.getModelProvider("com.ibm.mashups.model.community");
		
		if( mp == null ) {
			throw new NoCommunityModelImplException();
		}

		// The asserts check the provider types only when assertions are enabled; otherwise a wrong
		// type surfaces as ClassCastException on the cast.
		assert(mp instanceof CommunityModelProvider);		
		this.communityModelProvider = (CommunityModelProvider)mp;

		ModelControllerProvider mcp = Activator.getModelControllerProvider("com.ibm.mashups.model.community");
		
		if( mcp == null ) {
			throw new NoCommunityModelControllerImplException();
		}
		
		assert(mcp instanceof CommunityModelControllerProvider);		
		this.communityModelControllerProvider = (CommunityModelControllerProvider)mcp;

		// The variables mp and mcp are reused for the navigation lookups, after the community
		// providers have been stored in their fields.
		mp = Activator.getModelProvider("com.ibm.mashups.model.navigation");
		
		if( mp == null ) {
			throw new NoNavigationModelImplException();
		}
		
		assert(mp instanceof NavigationModelProvider);		
		this.iNavigationModelProvider = (NavigationModelProvider)mp;		

		mcp = Activator.getModelControllerProvider("com.ibm.mashups.model.navigation");
		
		if( mcp == null ) {
			throw new NoNavigationModelControllerImplException();
		}
		
		assert(mcp instanceof NavigationModelControllerProvider);		
		this.iNavigationModelControllerProvider = (NavigationModelControllerProvider)mcp;		

		mp = Activator.getModelProvider("com.ibm.mashups.model.user");
		assert(mp instanceof UserModelProvider);		
		this.iUserModelProvider = (UserModelProvider)mp;
		
		this.iAtomFactory = new AtomXMLReaderFactoryImpl();
	}
	
	/**
	 * A new sink is built for each call. A SAXException is wrapped in LocalizedIOException, so
	 * callers only ever see IOException.
	 */
	public DataSink newSink( Context aContext ) throws IOException {
		try {
			CommunityXmlDataSink ds = new CommunityXmlDataSink(this.communityModelProvider, this.communityModelControllerProvider, this.iNavigationModelProvider, this.iNavigationModelControllerProvider, this.iUserModelProvider, this.iAtomFactory);
			ds.reset(aContext);
			return ds;
		} catch (SAXException e) {
			throw new LocalizedIOException(e);
		}
	}

	/**
	 * Unlike newSink, this also wraps any other Exception in LocalizedIOException, runtime
	 * exceptions included. An IOException thrown during construction or reset is wrapped again as
	 * well.
	 */
	public DataSource newSource( Context aContext ) throws IOException {
		try {
			CommunityXmlDataSource ds = new CommunityXmlDataSource( this.communityModelProvider, this.iNavigationModelProvider, this.iAtomFactory );
			ds.reset(aContext);
			return ds; 
		} catch (SAXException e) {
			throw new LocalizedIOException(e);
		} catch (Exception e) {
			throw new LocalizedIOException(e);
		}
	}
}
