package com.ibm.mashups.service;

import com.ibm.mashups.ObjectID;

/**
 * Makes the object IDs that locators find model objects by.
 */
public interface IdentificationService {

	ObjectID generateID(String identifier, String uniqueName);
}
