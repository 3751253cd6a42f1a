package com.ibm.mashups.model.provider;

/**
 * Hands out the model of one model id.
 */
public interface ModelProvider {
}
