package com.ibm.mm.framework;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The framework's platform: its configuration and the extension registry that holds every
 * plugin.xml on the class path.
 */
public class Platform {

	private static final Platform INSTANCE = new Platform();

	private final ConfigService configService = new ConfigService("config.properties");
	private IExtensionRegistry registry;

	public static Platform getInstance() {
		return INSTANCE;
	}

	public ConfigService getConfigService() {
		return configService;
	}

	/**
	 * Returns the registry, reading the plugin.xml files on the class path on first use.
	 */
	public synchronized IExtensionRegistry getExtensionRegistry() {
		if (registry == null) {
			Object token = new Object();
			IExtensionRegistry newRegistry = RegistryFactory.createRegistry(null, token, null);
			try {
				for (URL url : Collections.list(Platform.class.getClassLoader().getResources("plugin.xml"))) {
					try (InputStream in = url.openStream()) {
						newRegistry.addContribution(in, ContributorFactorySimple.createContributor(url.toString()), false, url.toString(), null, token);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			registry = newRegistry;
		}
		return registry;
	}
}
