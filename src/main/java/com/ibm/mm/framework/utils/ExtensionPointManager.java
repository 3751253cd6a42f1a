package com.ibm.mm.framework.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;

/**
 * Reads the configuration elements contributed to one extension point and keeps what
 * createExtensionInfo makes of them.
 */
public abstract class ExtensionPointManager<T> implements Iterable<T> {

	private final List<T> infos = new ArrayList<T>();

	protected ExtensionPointManager(IExtensionRegistry registry, String extensionPointId) {
		IExtensionPoint point = registry.getExtensionPoint(extensionPointId);
		if (point != null) {
			for (IConfigurationElement element : point.getConfigurationElements()) {
				T info = createExtensionInfo(element);
				if (info != null) {
					infos.add(info);
				}
			}
		}
	}

	/**
	 * Returns what the element contributes, or null to leave it out.
	 */
	protected abstract T createExtensionInfo(IConfigurationElement element);

	public Iterator<T> iterator() {
		return infos.iterator();
	}
}
