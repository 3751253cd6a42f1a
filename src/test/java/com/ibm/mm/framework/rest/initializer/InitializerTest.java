/*
 * Checks when the contributed initializers are called. The servlet's start and stop each record
 * one call. Every request, whatever its method, records one call before it is handled and one
 * after. The calls are read from RecordingInitializer.CALLS.
 */
package com.ibm.mm.framework.rest.initializer;

import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mm.framework.rest.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class InitializerTest {

	@Test
	public void contributedInitializersRunAroundTheServletAndEveryRequest() throws Exception {
		// Starting the shared web app must already have run doInit.
		WebApp.base();
		assertTrue(RecordingInitializer.CALLS.contains("init"));

		for (String method : new String[] { "GET", "POST", "PUT", "DELETE" }) {
			// CALLS is cleared before each request so that only this request's two calls remain;
			// the request method appears in the first one.
			RecordingInitializer.CALLS.clear();
			WebApp.send(method, PUBLIC + "?uri=widget:js&url=http://example.org/w.xml", null, "application/atom+xml", "");
			assertEquals(Arrays.asList("initRequest " + method, "termRequest"), RecordingInitializer.CALLS);
		}

		// Other tests may add calls at the same time, so only the calls new since the snapshot are
		// compared: one init from start and one term from stop.
		List<String> before = new ArrayList<String>(RecordingInitializer.CALLS);
		Server other = WebApp.start();
		other.stop();
		List<String> calls = new ArrayList<String>(RecordingInitializer.CALLS);
		calls.removeAll(before);
		assertEquals(Arrays.asList("init", "term"), calls);
	}
}
