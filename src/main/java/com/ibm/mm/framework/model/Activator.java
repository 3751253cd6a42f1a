/*
 * Lazily indexes the contributions of the model providers extension point by id, then creates and
 * caches provider objects on demand. Both public lookups go through one synchronized method, so
 * the index is built once and each class name is instantiated at most once.
 */
package com.ibm.mm.framework.model;

import com.ibm.mashups.model.provider.ModelControllerProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.utils.ExtensionPointManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Hands out the model providers and model controller providers contributed to the extension point
 * com.ibm.mm.framework.model.providers, by model id. Each provider class is made once, so a class
 * named as both provider and controller provider is one object.
 */
public class Activator {

	private static final String EXTENSION_POINT = "com.ibm.mm.framework.model.providers";

	/**
	 * Built on the first lookup; a later contribution with the same id replaces an earlier one.
	 */
	private static Map<String, IConfigurationElement> models;
	private static final Map<String, Object> instances = new HashMap<String, Object>();

	public static ModelProvider getModelProvider(String modelId) {
		return (ModelProvider) getInstance(modelId, "provider");
	}

	public static ModelControllerProvider getModelControllerProvider(String modelId) {
		return (ModelControllerProvider) getInstance(modelId, "controllerProvider");
	}

	private static synchronized Object getInstance(String modelId, String attribute) {
		if (models == null) {
			models = new HashMap<String, IConfigurationElement>();
			for (IConfigurationElement element : new ExtensionPointManager<IConfigurationElement>(Platform.getInstance().getExtensionRegistry(), EXTENSION_POINT) {
				protected IConfigurationElement createExtensionInfo(IConfigurationElement element) {
					return element;
				}
			}) {
				models.put(element.getAttribute("id"), element);
			}
		}
		IConfigurationElement element = models.get(modelId);
		// An unknown model id or a missing attribute gives null rather than an error.
		String className = (element == null) ? null : element.getAttribute(attribute);
		if (className == null) {
			return null;
		}
		// The cache is keyed by class name, not model id, so two models naming one class get the
		// same object; a failed creation is rethrown unchecked and nothing is cached.
		Object instance = instances.get(className);
		if (instance == null) {
			try {
				instance = element.createExecutableExtension(attribute);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
			instances.put(className, instance);
		}
		return instance;
	}
}
