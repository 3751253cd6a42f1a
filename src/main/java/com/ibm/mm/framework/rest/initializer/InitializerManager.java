/*
 * Loads Initializer plug-ins registered under the com.ibm.mm.framework.rest.initializer extension
 * point and passes each lifecycle call on to all of them. ExtensionPointManager, given the
 * registry and point id, turns configuration elements into InitializerInfo entries through
 * createExtensionInfo and exposes them by iterator(). Each broadcast method walks that iterator
 * and calls the Initializer method of the same name on every entry.
 */
package com.ibm.mm.framework.rest.initializer;

import com.ibm.mm.framework.utils.ExtensionPointManager;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;

public class InitializerManager extends

ExtensionPointManager<InitializerInfo> {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final String INITIALIZER_ELEMENT = "initializer";
	private static final String CLASS_ATTR = "class";

	public InitializerManager(IExtensionRegistry registry) {
		super(registry, "com.ibm.mm.framework.rest.initializer");
	}

	@Override
	protected InitializerInfo createExtensionInfo(IConfigurationElement ice) {
		// Elements with any other name produce null instead of an entry.
		if (!INITIALIZER_ELEMENT.equals(ice.getName())) {
			return null;
		}

		InitializerInfo info = new InitializerInfo();
		// The class attribute names the implementation; if creating it throws CoreException, the
		// stack trace is printed and null is returned rather than an info whose initializer field
		// is empty.
		try {
			info.initializer = (Initializer) ice
					.createExecutableExtension(CLASS_ATTR);
		} catch (CoreException e) {
			e.printStackTrace();
			info = null;
		}

		return info;
	}

	public void doInit() {
		Iterator<InitializerInfo> ii = iterator();
		while (ii.hasNext()) {
			// Catching Throwable per entry keeps the loop going, so one failing initializer, even
			// one throwing an Error, is printed and skipped while later ones still run.
			try {
				ii.next().initializer.doInit();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void doTerm() {
		Iterator<InitializerInfo> ii = iterator();
		while (ii.hasNext()) {
			try {
				ii.next().initializer.doTerm();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void doInitRequest(HttpServletRequest request) {
		Iterator<InitializerInfo> ii = iterator();
		while (ii.hasNext()) {
			try {
				ii.next().initializer.doInitRequest(request);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void doTermRequest() {
		Iterator<InitializerInfo> ii = iterator();
		while (ii.hasNext()) {
			try {
				ii.next().initializer.doTermRequest();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
