/*
 * Supplies one shared identification service whose IDs are plain value objects holding an
 * identifier and a unique name. Equality and hashing use only the identifier, so two IDs with the
 * same identifier and different unique names are the same map key.
 */
package com.ibm.mm.framework.persistence;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;

import java.util.Objects;

/**
 * Hands out the identification service.
 */
public class Activator {

	private static final IdentificationService SERVICE = new IdentificationService() {
		public ObjectID generateID(String identifier, String uniqueName) {
			return new ObjectIDImpl(identifier, uniqueName);
		}
	};

	public static IdentificationService getIdentificationService() {
		return SERVICE;
	}

	/**
	 * An object ID; two IDs are equal when their identifiers are.
	 */
	private static final class ObjectIDImpl implements ObjectID {

		private final String identifier;
		private final String uniqueName;

		ObjectIDImpl(String identifier, String uniqueName) {
			this.identifier = identifier;
			this.uniqueName = uniqueName;
		}

		public String getIdentifier() {
			return identifier;
		}

		public String getUniqueName() {
			return uniqueName;
		}

		@Override
		public boolean equals(Object other) {
			// Comparing through the ObjectID interface lets any implementation with the same
			// identifier match, and two null identifiers are equal.
			return other instanceof ObjectID && Objects.equals(identifier, ((ObjectID) other).getIdentifier());
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(identifier);
		}

		@Override
		public String toString() {
			return identifier;
		}
	}
}
