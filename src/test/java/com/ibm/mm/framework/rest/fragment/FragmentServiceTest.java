/*
 * Exercises the fragment service over HTTP through WebApp's send and get helpers, signed in as
 * alice on the private endpoint. Each test first makes a new page under root through the
 * navigation collection. It then drives that page's fragment:id and fragment-media:id URIs. The
 * entry form carries markup escaped as html content, followed by metadata; the media form carries
 * the raw markup. All tests talk to one server and share its pages, so each works on a freshly
 * created page rather than a fixed id.
 */
package com.ibm.mm.framework.rest.fragment;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FragmentServiceTest {

	private static final String ATOM = "application/atom+xml";
	private static final String NS = "xmlns=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\""
			+ " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"";

	/** Creates a page under root and returns its id. */
	private static String page() throws Exception {
		// Posting an entry whose in-reply-to names root asks the navigation collection to add a
		// page there. The status must be 201, and the body is shown as the failure message
		// otherwise.
		HttpResponse<String> r = send("POST", PRIVATE + "?uri=nm:id:collection", "alice", ATOM,
				"<entry " + NS + "><id>nm:id:new</id><thr:in-reply-to ref=\"nm:id:root\"/></entry>");
		assertEquals(r.body(), 201, r.statusCode());
		// The new page's id is the id of the first entry in the response that uses the nm:id
		// scheme.
		Matcher m = Pattern.compile("<entry><id>nm:id:([^<]+)</id>").matcher(r.body());
		assertTrue(m.find());
		return m.group(1);
	}

	/**
	 * Content is placed as html text, so callers pass markup already escaped; more is appended
	 * after the content element, for example metadata built by metadata().
	 */
	private static String entry(String page, String content, String more) {
		return "<entry " + NS + "><id>fragment:id:" + page + "</id><content type=\"html\">" + content + "</content>" + more + "</entry>";
	}

	private static String metadata(String name, String value) {
		return "<model:metadata name=\"" + name + "\"><model:value value=\"" + value + "\"/></model:metadata>";
	}

	private static HttpResponse<String> write(String method, String uri, String contentType, String body) throws Exception {
		return send(method, PRIVATE + "?uri=" + uri, "alice", contentType, body);
	}

	/**
	 * Fails the test unless the read answers 200, so callers get only successful bodies.
	 */
	private static String read(String uri) throws Exception {
		HttpResponse<String> r = get(PRIVATE + "?uri=" + uri, "alice");
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	@Test
	public void readAnswersTheEntryOfThePagesFragment() throws Exception {
		String p = page();
		String e = read("fragment:id:" + p);
		assertTrue(e, e.contains("<entry xmlns=\"http://www.w3.org/2005/Atom\""));
		assertTrue(e, e.contains("<id>fragment:id:" + p + "</id>"));
		// The entry links to itself for editing and to the media URI, which is expected to serve
		// the markup as text/html.
		assertTrue(e, e.contains("?uri=fragment:id:" + p + "\" rel=\"edit\""));
		assertTrue(e, e.contains("?uri=fragment-media:id:" + p + "\" rel=\"edit-media\" type=\"text/html\""));
		assertTrue(e, e.contains("<content type=\"html\"/>"));

		HttpResponse<String> unknown = get(PRIVATE + "?uri=fragment:id:no-such-page", "alice");
		assertEquals(404, unknown.statusCode());
		assertTrue(unknown.body(), unknown.body().contains("The object no-such-page was not found."));
		// Without a user on the public endpoint, each of the three schemes answers 401.
		for (String scheme : new String[] { "fragment", "fragment-media", "resource" }) {
			assertEquals(scheme, 401, get(PUBLIC + "?uri=" + scheme + ":id:" + p, null).statusCode());
		}
	}

	@Test
	public void putChangesMarkupAndMergesMetadataPostMakesAFreshFragment() throws Exception {
		String p = page();
		HttpResponse<String> r = write("PUT", "fragment:id:" + p, ATOM, entry(p, "&lt;div&gt;one&lt;/div&gt;", metadata("a", "1")));
		assertEquals(200, r.statusCode());
		// A successful PUT answers 200 with an empty body.
		assertEquals("", r.body());
		write("PUT", "fragment:id:" + p, ATOM, entry(p, "&lt;div&gt;two&lt;/div&gt;", metadata("b", "2")));
		String e = read("fragment:id:" + p);
		// Metadata merges: the second PUT sent only b, yet a survives, and stored values come back
		// typed as xsd:string.
		assertTrue(e, e.contains("<content type=\"html\">&lt;div&gt;two&lt;/div&gt;</content><model:metadata name=\"a\">"
				+ "<model:value xsi:type=\"xsd:string\" value=\"1\"/></model:metadata><model:metadata name=\"b\">"));
		// empty content leaves the markup of a fragment as it is
		write("PUT", "fragment:id:" + p, ATOM, entry(p, "", ""));
		assertTrue(read("fragment:id:" + p).contains("&lt;div&gt;two&lt;/div&gt;"));

		// POST replaces the fragment as a whole, so the metadata from the earlier PUTs is gone.
		assertEquals(200, write("POST", "fragment:id:" + p, ATOM, entry(p, "three", "")).statusCode());
		e = read("fragment:id:" + p);
		assertTrue(e, e.contains(">three</content>"));
		assertFalse(e, e.contains("model:metadata"));

		// A PUT for a page that does not exist answers 400, while a read of it answers 404.
		assertEquals(400, write("PUT", "fragment:id:no-such-page", ATOM, entry("no-such-page", "x", "")).statusCode());
	}

	@Test
	public void deleteRemovesThePagesFragmentUntilAPostMakesOne() throws Exception {
		String p = page();
		write("PUT", "fragment:id:" + p, ATOM, entry(p, "one", ""));
		assertEquals(200, write("DELETE", "fragment:id:" + p, null, null).statusCode());
		// After DELETE both fragment forms answer 404 but the page itself still reads, and PUT
		// cannot bring the fragment back; only POST can.
		assertEquals(404, get(PRIVATE + "?uri=fragment:id:" + p, "alice").statusCode());
		assertEquals(404, get(PRIVATE + "?uri=fragment-media:id:" + p, "alice").statusCode());
		assertEquals(200, get(PRIVATE + "?uri=nm:id:" + p, "alice").statusCode());
		assertEquals(404, write("PUT", "fragment:id:" + p, ATOM, entry(p, "two", "")).statusCode());

		assertEquals(200, write("POST", "fragment:id:" + p, ATOM, entry(p, "three", "")).statusCode());
		assertEquals("three", read("fragment-media:id:" + p));
		// Deleting through the media URI removes the fragment in its entry form too.
		assertEquals(200, write("DELETE", "fragment-media:id:" + p, null, null).statusCode());
		assertEquals(404, get(PRIVATE + "?uri=fragment:id:" + p, "alice").statusCode());
		// a POST with empty content makes an empty fragment too
		assertEquals(200, write("POST", "fragment:id:" + p, ATOM, entry(p, "", "")).statusCode());
		assertEquals("", read("fragment-media:id:" + p));
		// Any error status is accepted here, not one fixed code.
		assertTrue(write("DELETE", "fragment:id:no-such-page", null, null).statusCode() >= 400);
	}

	@Test
	public void fragmentMediaStoresRawMarkupAndAnEmptyBodyEmptiesIt() throws Exception {
		String p = page();
		// Markup sent as text/html is kept byte for byte: the media read returns it unchanged and
		// the entry read shows it escaped, with & becoming &amp;.
		assertEquals(200, write("PUT", "fragment-media:id:" + p, "text/html", "<p>Hello & <b>world</b></p>").statusCode());
		HttpResponse<String> r = get(PRIVATE + "?uri=fragment-media:id:" + p, "alice");
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/html"));
		assertEquals("<p>Hello & <b>world</b></p>", r.body());
		assertTrue(read("fragment:id:" + p).contains(">&lt;p&gt;Hello &amp; &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;</content>"));
		// Both LF and CR LF line breaks must survive the round trip unchanged.
		write("PUT", "fragment-media:id:" + p, "text/html", "<script>// a\nb();\r\n</script>\n");
		assertEquals("<script>// a\nb();\r\n</script>\n", read("fragment-media:id:" + p));

		// Unlike empty Atom content, an empty media body does empty the markup.
		write("PUT", "fragment-media:id:" + p, "text/html", "");
		assertEquals("", read("fragment-media:id:" + p));
		assertEquals(404, get(PRIVATE + "?uri=fragment-media:id:no-such-page", "alice").statusCode());
	}
}
