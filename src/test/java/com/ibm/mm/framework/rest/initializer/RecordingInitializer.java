/*
 * Appends a fixed label for each Initializer callback to the static CALLS list, adding the HTTP
 * method for doInitRequest, so tests can read back the order of lifecycle calls.
 */
package com.ibm.mm.framework.rest.initializer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Records the calls it gets; contributed by the test plugin.xml.
 */
public class RecordingInitializer implements Initializer {

	/**
	 * A CopyOnWriteArrayList lets server request threads add entries while a test iterates or
	 * copies the list.
	 */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	public void doInit() {
		CALLS.add("init");
	}

	public void doTerm() {
		CALLS.add("term");
	}

	public void doInitRequest(HttpServletRequest request) {
		CALLS.add("initRequest " + request.getMethod());
	}

	public void doTermRequest() {
		CALLS.add("termRequest");
	}
}
