/*
 * Throws an IllegalStateException from each of the four Initializer callbacks, and the message
 * names the callback, so every lifecycle call this initializer takes part in meets a failure.
 */
package com.ibm.mm.framework.rest.initializer;

import javax.servlet.http.HttpServletRequest;

/**
 * Fails every call; contributed by the test plugin.xml before RecordingInitializer.
 */
public class FailingInitializer implements Initializer {

	public void doInit() {
		throw new IllegalStateException("doInit");
	}

	public void doTerm() {
		throw new IllegalStateException("doTerm");
	}

	public void doInitRequest(HttpServletRequest request) {
		throw new IllegalStateException("doInitRequest");
	}

	public void doTermRequest() {
		throw new IllegalStateException("doTermRequest");
	}
}
