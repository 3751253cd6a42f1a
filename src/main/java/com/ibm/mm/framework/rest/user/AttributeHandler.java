package com.ibm.mm.framework.rest.user;

import java.util.Set;

/**
 * Serves the definitions of the attributes of users and groups.
 */
public interface AttributeHandler {

	/**
	 * Returns the attribute definitions of the entity type ("User" or "Group"): all of them when
	 * the name is null, else the one of that name, if the type has it.
	 */
	Set<Attribute> getAttributes(String entityType, String name);
}
