/*
 * Requests widget answers from the public and private entry points and checks the HTML embedding,
 * the JavaScript form, the redirect of page requests and the refusal of malformed widget uris. A
 * request carrying pid is a page request: the public entry point redirects it to the private one
 * with the same query, and there a signed-in user gets the page template.
 */
package com.ibm.mm.framework.rest.widget;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

public class WidgetServiceTest {

	@Test
	public void widgetHtmlEmbedsTheGadgetWithItsPreferences() throws Exception {
		HttpResponse<String> r = get(PUBLIC + "?uri=widget:html&url=http://example.org/w.xml&w=300&p_color=red", null);
		assertEquals(200, r.statusCode());
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/html"));
		String body = r.body();
		// w sets the width to 300 while the height stays at 500.
		assertTrue(body, body.contains("src=\"http://example.org/w.xml\" width=\"300\" height=\"500\" scrolling=\"no\""));
		assertTrue(body, body.contains("mm_framework_light"));
		assertTrue(body, body.contains("<span class=\"mm_ItemSet\" title=\"attributes\""));
		// The p_ prefix marks a preference, so p_color=red shows up as the preference color with
		// the value red.
		assertTrue(body, body.contains("href=\"#color\">red</a>"));
	}

	@Test
	public void widgetJsAnswersJavaScript() throws Exception {
		HttpResponse<String> r = get(PUBLIC + "?uri=widget:js&url=http://example.org/w.xml", null);
		assertEquals(200, r.statusCode());
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/javascript"));
		// The JavaScript answer writes the embedding into the page with document.write and names
		// the gadget url.
		assertTrue(r.body(), r.body().trim().startsWith("document.write(") && r.body().contains("http://example.org/w.xml"));
	}

	@Test
	public void publicPageRequestIsRedirectedToThePrivateEntryPoint() throws Exception {
		String query = "?uri=widget:html&url=http://example.org/w.xml&pid=p1";
		HttpResponse<String> r = get(PUBLIC + query, null);
		assertEquals(302, r.statusCode());
		// Only the end of Location is checked, so the redirect may be absolute, but the query must
		// carry over unchanged.
		assertTrue(r.headers().firstValue("Location").get().endsWith(PRIVATE + query));
	}

	@Test
	public void privatePageRequestAnswersThePageTemplate() throws Exception {
		HttpResponse<String> r = get(PRIVATE + "?uri=widget:html&url=http://example.org/w.xml&pid=p1", "alice");
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("id=\"mm_page_p1\" style=\"width:750px;height:850px\""));
		assertTrue(r.body(), r.body().contains("mm_framework_full"));
	}

	@Test
	public void malformedWidgetRequestsAreRefusedWith400() throws Exception {
		// Without a url parameter, the answer is the generic malformed-URL message.
		HttpResponse<String> noUrl = get(PUBLIC + "?uri=widget:html", null);
		assertEquals(400, noUrl.statusCode());
		assertTrue(noUrl.body(), noUrl.body().contains("The request URL is malformed."));
		// Neither widget:xml nor widget:: is a form this service answers, so both are refused even
		// with a valid url.
		assertEquals(400, get(PUBLIC + "?uri=widget:xml&url=http://example.org/w.xml", null).statusCode());
		assertEquals(400, get(PUBLIC + "?uri=widget::&url=http://example.org/w.xml", null).statusCode());
	}
}
