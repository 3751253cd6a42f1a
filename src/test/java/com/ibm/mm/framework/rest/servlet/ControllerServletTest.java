/*
 * Sends requests through the shared WebApp helpers and checks how the controller answers when a
 * request has no uri, when no service handles the uri's scheme, and when the private entry point
 * is reached without an accepted sign-in.
 */
package com.ibm.mm.framework.rest.servlet;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

public class ControllerServletTest {

	@Test
	public void requestWithoutUriIsRefusedWith400() throws Exception {
		// No query string is appended, so the request carries no uri parameter at all, and the
		// null second argument sends it without a user.
		HttpResponse<String> r = get(PUBLIC, null);
		assertEquals(400, r.statusCode());
		assertTrue(r.body(), r.body().contains("The request has no uri parameter."));
	}

	@Test
	public void schemeWithoutServiceIsAnswered404NamingTheUri() throws Exception {
		// The scheme nothing is one no service handles, and the 404 body must repeat the uri
		// exactly as it was sent.
		HttpResponse<String> r = get(PRIVATE + "?uri=nothing:here", "alice");
		assertEquals(404, r.statusCode());
		assertTrue(r.body(), r.body().contains("No REST service handles the uri nothing:here."));
	}

	@Test
	public void privateEntryPointRequiresSignIn() throws Exception {
		// Both no user and a user name the server refuses get 401, although the same widget:js
		// query succeeds on the public entry point in WidgetServiceTest.
		assertEquals(401, get(PRIVATE + "?uri=widget:js&url=http://example.org/w.xml", null).statusCode());
		assertEquals(401, get(PRIVATE + "?uri=widget:js&url=http://example.org/w.xml", "mallory").statusCode());
	}
}
