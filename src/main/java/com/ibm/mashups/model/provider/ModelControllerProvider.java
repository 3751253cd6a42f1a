package com.ibm.mashups.model.provider;

/**
 * Makes the controllers that change the model of one model id.
 */
public interface ModelControllerProvider {
}
