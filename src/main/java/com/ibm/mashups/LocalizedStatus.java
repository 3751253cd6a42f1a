package com.ibm.mashups;

/**
 * A localized error that also carries the HTTP status sent to the client.
 */
public interface LocalizedStatus extends Localized {

	int getStatus();
}
