/*
 * Exercises the navigation model service. Pages are Atom entries under nm:id URIs on the private
 * endpoint. Each holds a navigation-node with titles, descriptions and metadata, and
 * thr:in-reply-to names its parent. The helpers build such entries, post them to nm:id:collection,
 * and pull page ids from response feeds with ENTRY_ID in document order, which is the order the
 * tests check. Each test makes its own pages under root or under the shared root, since all tests
 * run against the same server and see one another's pages.
 */
package com.ibm.mm.framework.rest.navigation;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class NavigationServiceTest {

	private static final String ATOM = "application/atom+xml";
	private static final String NS = "xmlns=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\""
			+ " xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\""
			+ " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"";
	/**
	 * Captures the id after the nm:id: prefix of each entry; entries with other schemes are not
	 * matched.
	 */
	private static final Pattern ENTRY_ID = Pattern.compile("<entry><id>nm:id:([^<]+)</id>");

	/**
	 * The node argument is markup placed inside navigation-node, for example a title; more goes
	 * after the content, for example a parent link or a theme link.
	 */
	private static String entry(String id, String node, String more) {
		return "<entry " + NS + "><id>nm:id:" + id + "</id><content type=\"application/xml\"><model:navigation-node>" + node
				+ "</model:navigation-node></content>" + more + "</entry>";
	}

	private static String title(String lang, String text) {
		return "<model:title><base:nls-string xml:lang=\"" + lang + "\">" + text + "</base:nls-string></model:title>";
	}

	private static String parent(String id) {
		return "<thr:in-reply-to ref=\"nm:id:" + id + "\"/>";
	}

	/**
	 * The query is appended after nm:, so callers pass forms such as id:abc&levels=2 or shared.
	 */
	private static HttpResponse<String> read(String query) throws Exception {
		return get(PRIVATE + "?uri=nm:" + query, "alice");
	}

	/** Reads a feed without the base namespace declarations the writer repeats on every nls-string. */
	private static String feed(String query) throws Exception {
		// Removing these declarations lets assertions match adjacent nls-string elements as one
		// plain string.
		return read(query).body().replace(" xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\"", "");
	}

	/**
	 * Extra headers are passed on to send as a name followed by its value, for example
	 * X-Method-Override and PUT.
	 */
	private static HttpResponse<String> upload(String method, String query, String body, String... headers) throws Exception {
		return send(method, PRIVATE + "?uri=nm:" + query, "alice", ATOM, body, headers);
	}

	private static List<String> ids(String feed) {
		List<String> ids = new ArrayList<String>();
		for (Matcher m = ENTRY_ID.matcher(feed); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/** Creates a page under the parent and returns its id. */
	private static String create(String parentId, String name, String more) throws Exception {
		HttpResponse<String> r = upload("POST", "id:collection", entry("new", title("en", name), parent(parentId) + more));
		assertEquals(r.body(), 201, r.statusCode());
		// The first entry in the 201 response is the page just created.
		return ids(r.body()).get(0);
	}

	private static String entryOf(String feed, String id) {
		int start = feed.indexOf("<entry><id>nm:id:" + id + "</id>");
		// The slice runs from the entry's start up to, but not including, its closing tag. A
		// missing id makes start -1, and substring then throws StringIndexOutOfBoundsException.
		return feed.substring(start, feed.indexOf("</entry>", start));
	}

	@Test
	public void collectionListsEveryPageRootFirstAndPagesThroughIt() throws Exception {
		String a = create("root", "a", "");
		create(a, "a1", "");
		HttpResponse<String> r = read("id:collection");
		assertEquals(200, r.statusCode());
		// Collection reads must not be cached.
		assertEquals("no-cache", r.headers().firstValue("Cache-Control").get());
		List<String> all = ids(r.body());
		assertEquals("root", all.get(0));
		// The thr:count on the collection equals the number of entries listed, so the whole
		// collection fits in the default page.
		assertTrue(r.body(), r.body().contains("<app:collection href=\"?uri=nm:id:root\" thr:count=\"" + all.size() + "\">"));

		// With start=1 and num=2 the entries at positions 1 and 2 come back, and the next link
		// starts at 3, that is 1 + 2.
		String page = read("id:collection&start=1&num=2").body();
		assertEquals(all.subList(1, 3), ids(page));
		assertTrue(page, page.contains("uri=nm:id:collection&amp;start=3&amp;num=2\" rel=\"next\""));
		assertEquals(all.subList(2, all.size()), ids(read("id:collection&start=2").body()));
		// No paging link may carry a negative start, even when fewer entries precede the start
		// than num.
		assertFalse(read("id:collection&start=1").body().contains("start=-"));
	}

	@Test
	public void levelsLimitTheDepthAndEntriesCarryLinksAndThreading() throws Exception {
		String top = create("root", "top", "");
		String child = create(top, "child", "");
		String grandchild = create(child, "grandchild", "");
		String sibling = create(top, "sibling", "");
		// A plain read gives only the page itself, and its next link names its following sibling.
		String one = read("id:" + child).body();
		assertEquals(List.of(child), ids(one));
		assertTrue(one, one.contains("uri=nm:id:" + sibling + "\" rel=\"next\""));
		// levels=2 adds the direct children in creation order; levels=all also includes the
		// grandchild, listed right after its parent.
		assertEquals(List.of(top, child, sibling), ids(read("id:" + top + "&levels=2").body()));
		String all = read("id:" + top + "&levels=all").body();
		assertEquals(List.of(top, child, grandchild, sibling), ids(all));

		String e = entryOf(all, child);
		assertTrue(e, e.contains("xml:lang=\"en\">child</base:nls-string>"));
		assertTrue(e, e.contains("uri=nm:id:" + child + "&amp;levels=1&amp;rep=compact\" rel=\"self\""));
		assertTrue(e, e.contains("uri=nm:id:" + child + "&amp;levels=1&amp;rep=compact\" rel=\"edit\""));
		assertTrue(e, e.contains("uri=fragment:id:" + child + "\" rel=\"fragment\""));
		// In the levels=all feed, the next link of child names grandchild, the entry that follows
		// it there.
		assertTrue(e, e.contains("uri=nm:id:" + grandchild + "\" rel=\"next\""));
		assertTrue(e, e.contains("<thr:in-reply-to ref=\"nm:id:" + top + "\"/>"));
		assertTrue(e, e.contains("rel=\"replies\" href=\"?uri=nm:id:" + child + "&amp;levels=2\" thr:count=\"2\""));

		// The shared root is read through the bare shared query instead of an id.
		String shared = read("shared").body();
		assertEquals(List.of("shared"), ids(shared));
		assertTrue(shared, shared.contains("<model:navigation-node type=\"shared-root\"/>"));
	}

	@Test
	public void badReadParametersAnswerErrors() throws Exception {
		assertEquals(200, read("id:root&rep=compact").statusCode());
		assertEquals(200, read("id:root&rep=full").statusCode());
		// Only compact and full are valid rep values, and levels must be a number or all.
		assertEquals(400, read("id:root&rep=other").statusCode());
		assertEquals(400, read("id:root&levels=two").statusCode());
		HttpResponse<String> unknown = read("id:no-such-page");
		// An unknown page answers 400 here, not 404.
		assertEquals(400, unknown.statusCode());
		assertTrue(unknown.body(), unknown.body().contains("Navigation node not found"));
	}

	@Test
	public void postCreatesPagesUnderTheirParentBeforeTheNamedSibling() throws Exception {
		String p = create("root", "parent", "");
		String node = title("en", "Home") + "<model:description><base:nls-string xml:lang=\"en\">First</base:nls-string></model:description>"
				+ "<model:metadata name=\"color\"><model:value value=\"red\"/></model:metadata>";
		// The theme link names only a title; the response expands it into a theme:id URI with an
		// Atom type.
		HttpResponse<String> r = upload("POST", "id:collection", entry("x", node, "<link rel=\"theme\" title=\"blue\"/>" + parent(p)));
		assertEquals(201, r.statusCode());
		String last = ids(r.body()).get(0);
		assertTrue(r.body(), r.body().contains("xml:lang=\"en\">First</base:nls-string></model:description><model:metadata name=\"color\">"
				+ "<model:value xsi:type=\"xsd:string\" value=\"red\"/></model:metadata>"));
		assertTrue(r.body(), r.body().contains("uri=theme:id:blue\" rel=\"theme\" type=\"application/atom+xml\" title=\"blue\""));

		// A next link pointing at last makes the new page go in before last instead of at the end.
		String first = create(p, "first", "<link rel=\"next\" href=\"http://host/rest/private?uri=nm:id:" + last + "\"/>");
		// One feed can carry several entries. Namespaces are declared on the feed, so they are
		// stripped from each entry, and both pages are created in the order posted.
		HttpResponse<String> two = upload("POST", "id:collection", "<feed " + NS + ">" + entry("a", title("en", "a"), parent(p)).replace(" " + NS, "")
				+ entry("b", title("en", "b"), parent(p)).replace(" " + NS, "") + "</feed>");
		assertEquals(201, two.statusCode());
		List<String> created = ids(two.body());
		assertEquals(2, created.size());
		List<String> expected = new ArrayList<String>(List.of(p, first, last));
		expected.addAll(created);
		// Expected order under p is first, then last, then the two pages from the feed, appended
		// at the end.
		assertEquals(expected, ids(read("id:" + p + "&levels=2").body()));
	}

	@Test
	public void postWithoutKnownParentCreatesNothing() throws Exception {
		int before = ids(read("id:collection").body()).size();
		assertEquals(400, upload("POST", "id:collection", entry("x", title("en", "orphan"), parent("no-such-page"))).statusCode());
		assertEquals(before, ids(read("id:collection").body()).size());
	}

	@Test
	public void whatGetWritesPutAcceptsUnchanged() throws Exception {
		String p = create("root", "p", "");
		String a = create(p, "a", "<link rel=\"theme\" title=\"green\"/>");
		create(p, "b", "");
		upload("PUT", "id:" + a, entry(a, title("de", "A") + "<model:metadata name=\"k\"><model:value value=\"v\"/></model:metadata>", ""));
		// Reading the tree as a feed and putting it back must change nothing except the updated
		// timestamps, which are stripped before comparing.
		String before = read("id:" + p + "&levels=all").body();
		HttpResponse<String> r = upload("PUT", "id:" + p, before);
		assertEquals(r.body(), 200, r.statusCode());
		String after = read("id:" + p + "&levels=all").body();
		assertEquals(before.replaceAll("<updated>[^<]*", ""), after.replaceAll("<updated>[^<]*", ""));
	}

	@Test
	public void putChangesTextsMetadataAndThemeByUpdateType() throws Exception {
		String a = create("root", "old", "");
		String node = title("en", "new") + "<model:description><base:nls-string xml:lang=\"en\">d</base:nls-string></model:description>"
				+ "<model:metadata name=\"k\"><model:value value=\"v\"/></model:metadata>";
		assertEquals(200, upload("PUT", "id:" + a, entry(a, node, "<link rel=\"theme\" title=\"dark\"/>")).statusCode());
		// Without an update parameter texts merge, so the de title is added beside en, while
		// description, metadata and theme from the earlier PUT stay.
		upload("PUT", "id:" + a, entry(a, title("de", "neu"), ""));
		String e = feed("id:" + a);
		assertTrue(e, e.contains("xml:lang=\"en\">new</base:nls-string><base:nls-string xml:lang=\"de\">neu</base:nls-string></model:title>"));
		assertTrue(e, e.contains("xml:lang=\"en\">d</base:nls-string>") && e.contains("value=\"v\"") && e.contains("title=\"dark\""));

		// update=replace keeps only what is sent: the title becomes the de title alone, while
		// metadata is still listed after it.
		upload("PUT", "id:" + a + "&update=replace", entry(a, title("de", "nur"), ""));
		e = feed("id:" + a);
		assertTrue(e, e.contains("<model:title><base:nls-string xml:lang=\"de\">nur</base:nls-string></model:title><model:metadata"));

		// update=DELETE removes the title elements that are sent.
		upload("PUT", "id:" + a + "&update=DELETE", entry(a, title("de", "x"), ""));
		assertFalse(read("id:" + a).body().contains("<model:title>"));
	}

	@Test
	public void putWithInReplyToMovesThePageWithItsSubtree() throws Exception {
		String from = create("root", "from", "");
		String to = create("root", "to", "");
		String a = create(from, "a", "");
		String a1 = create(a, "a1", "");
		// An empty node with a new in-reply-to moves the page, and its child a1 goes with it under
		// to.
		assertEquals(200, upload("PUT", "id:" + a, entry(a, "", parent(to))).statusCode());
		assertEquals(List.of(from), ids(read("id:" + from + "&levels=all").body()));
		assertEquals(List.of(to, a, a1), ids(read("id:" + to + "&levels=all").body()));
	}

	@Test
	public void pagesBelowTheSharedRootAreSharedPagesWhereverTheyAreMoved() throws Exception {
		String s = create("shared", "s", "<link rel=\"theme\" title=\"blue\"/>");
		upload("PUT", "id:" + s, entry(s, "<model:metadata name=\"k\"><model:value value=\"v\"/></model:metadata>", ""));
		String t = create(s, "t", "");
		String p = create("root", "p", "");
		String shared = feed("id:shared&levels=all");
		// The navigation-node type marks the shared root, pages below it, and grandchildren of it;
		// pages under root carry no type.
		assertTrue(shared, entryOf(shared, "shared").contains("<model:navigation-node type=\"shared-root\"/>"));
		assertTrue(shared, entryOf(shared, s).contains("<model:navigation-node type=\"shared-node\">"));
		assertTrue(shared, entryOf(shared, t).contains("<model:navigation-node type=\"shared-node\">"));
		assertTrue(entryOf(feed("id:" + p), p).contains("<model:navigation-node>"));

		// Moving a page under the shared root gives it the shared-node type.
		upload("PUT", "id:" + p, entry(p, "", parent("shared")));
		assertTrue(entryOf(feed("id:" + p), p).contains("<model:navigation-node type=\"shared-node\">"));
		// Moving back under root drops the type again for the page and its child, while its title,
		// metadata and theme survive.
		upload("PUT", "id:" + s, entry(s, "", parent("root")));
		String moved = feed("id:" + s + "&levels=all");
		assertTrue(moved, entryOf(moved, s).contains("<model:navigation-node><model:title><base:nls-string xml:lang=\"en\">s</base:nls-string>"
				+ "</model:title><model:metadata name=\"k\">"));
		assertTrue(moved, entryOf(moved, s).contains("?uri=theme:id:blue\" rel=\"theme\""));
		assertTrue(moved, entryOf(moved, t).contains("<model:navigation-node><model:title><base:nls-string xml:lang=\"en\">t</base:nls-string>"));
	}

	@Test
	public void failingChangeLeavesTheWholeDocumentUnapplied() throws Exception {
		String a = create("root", "a", "");
		String a1 = create(a, "a1", "");
		// The feed renames a1 and then moves a under its own child a1; the move is refused, so the
		// rename must not be applied either.
		String body = "<feed " + NS + ">" + entry(a1, title("en", "renamed"), "").replace(" " + NS, "")
				+ entry(a, "", parent(a1)).replace(" " + NS, "") + "</feed>";
		assertEquals(400, upload("PUT", "id:" + a, body).statusCode());
		// Root cannot be moved under the shared root.
		assertEquals(400, upload("PUT", "id:root", entry("root", "", parent("shared"))).statusCode());
		String tree = read("id:" + a + "&levels=all").body();
		assertEquals(List.of(a, a1), ids(tree));
		assertTrue(tree, tree.contains(">a1</base:nls-string>"));
		assertEquals(List.of("root"), ids(read("id:root").body()));
	}

	@Test
	public void deleteRemovesThePageAndItsSubtree() throws Exception {
		String a = create("root", "a", "");
		String a1 = create(a, "a1", "");
		HttpResponse<String> r = send("DELETE", PRIVATE + "?uri=nm:id:" + a, "alice", null, null);
		assertEquals(200, r.statusCode());
		// Deleted pages read like unknown ones, with 400, and a1 is gone from the collection too.
		assertEquals(400, read("id:" + a).statusCode());
		assertEquals(400, read("id:" + a1).statusCode());
		assertFalse(ids(read("id:collection").body()).contains(a1));

		// Root cannot be deleted, and it still reads afterwards.
		assertTrue(send("DELETE", PRIVATE + "?uri=nm:id:root", "alice", null, null).statusCode() >= 400);
		assertEquals(200, read("id:root").statusCode());
	}

	@Test
	public void methodOverrideTurnsPostIntoPutAndDelete() throws Exception {
		String a = create("root", "a", "");
		// A POST carrying X-Method-Override PUT acts as a PUT and answers with the changed page's
		// entry.
		HttpResponse<String> put = upload("POST", "id:" + a, entry(a, title("en", "changed"), ""), "X-Method-Override", "PUT");
		assertEquals(200, put.statusCode());
		assertEquals(List.of(a), ids(put.body()));
		assertTrue(read("id:" + a).body().contains(">changed</base:nls-string>"));
		// With override DELETE the body can be null, and the page is removed.
		assertEquals(200, upload("POST", "id:" + a, null, "X-Method-Override", "DELETE").statusCode());
		assertEquals(400, read("id:" + a).statusCode());
	}

	@Test
	public void withoutSignInEveryRequestIsRefusedAndChangesNothing() throws Exception {
		String a = create("root", "a", "");
		// Without a user, both endpoints refuse reads and writes with 401. The final read as alice
		// shows the title unchanged.
		assertEquals(401, get(PUBLIC + "?uri=nm:id:" + a, null).statusCode());
		assertEquals(401, get(PRIVATE + "?uri=nm:id:" + a, null).statusCode());
		assertEquals(401, send("PUT", PUBLIC + "?uri=nm:id:" + a, null, ATOM, entry(a, title("en", "hacked"), "")).statusCode());
		HttpResponse<String> delete = send("DELETE", PUBLIC + "?uri=nm:id:" + a, null, null, null);
		assertEquals(401, delete.statusCode());
		String e = read("id:" + a).body();
		assertTrue(e, e.contains(">a</base:nls-string>"));
	}
}
