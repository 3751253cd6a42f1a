package com.ibm.mm.framework.rest;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.rest.initializer.InitializerManager;
import com.ibm.mm.framework.rest.services.RESTService;
import com.ibm.mm.framework.rest.user.AttributeHandler;
import com.ibm.mm.framework.utils.ExtensionPointManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Hands out the REST services contributed to the extension point
 * com.ibm.mm.framework.rest.services by URI scheme, the initializer manager and the user attribute
 * handler.
 */
public class Activator {

	private static final String SERVICES_EXTENSION_POINT = "com.ibm.mm.framework.rest.services";

	private static final String USER_MODEL_ID = "com.ibm.mashups.model.user";

	private static InitializerManager initializerManager;
	private static Map<String, IConfigurationElement> services;
	private static final Map<String, RESTService> instances = new HashMap<String, RESTService>();

	public static synchronized InitializerManager getInitializerManager() {
		if (initializerManager == null) {
			initializerManager = new InitializerManager(Platform.getInstance().getExtensionRegistry());
		}
		return initializerManager;
	}

	/**
	 * Returns whether the scheme's service may be used without a signed-in user.
	 */
	public static boolean isServicePublicAvailable(String scheme) {
		IConfigurationElement element = getServices().get(scheme);
		return element != null && Boolean.parseBoolean(element.getAttribute("public"));
	}

	/**
	 * Returns the service of the scheme, made on first use, or null when no service has it.
	 */
	public static synchronized RESTService getRestServiceFromScheme(String scheme) {
		RESTService service = instances.get(scheme);
		IConfigurationElement element = getServices().get(scheme);
		if (service == null && element != null) {
			try {
				service = (RESTService) element.createExecutableExtension("class");
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
			instances.put(scheme, service);
		}
		return service;
	}

	/**
	 * Returns the attribute handler of the users and groups: the provider of the user model.
	 */
	public static AttributeHandler getAttributeHandler() {
		return (AttributeHandler) com.ibm.mm.framework.model.Activator.getModelProvider(USER_MODEL_ID);
	}

	private static synchronized Map<String, IConfigurationElement> getServices() {
		if (services == null) {
			services = new HashMap<String, IConfigurationElement>();
			for (IConfigurationElement element : new ExtensionPointManager<IConfigurationElement>(Platform.getInstance().getExtensionRegistry(), SERVICES_EXTENSION_POINT) {
				protected IConfigurationElement createExtensionInfo(IConfigurationElement element) {
					return element;
				}
			}) {
				services.put(element.getAttribute("scheme"), element);
			}
		}
		return services;
	}
}
