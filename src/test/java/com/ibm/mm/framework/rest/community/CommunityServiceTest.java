/*
 * Drives the community REST resource of the running web app over HTTP: each test makes fresh
 * navigation pages under nm:id:root, posts communities that link to them, and checks the Atom
 * feeds, participants, owners and the community link the page then carries. Helpers build entry
 * XML as strings and pull ids and participant elements out of responses with regular expressions,
 * so the checks depend on exact serialization and attribute order. The server and its data are
 * shared with the other tests, so positions and counts are read from the live collection.
 */
package com.ibm.mm.framework.rest.community;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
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

public class CommunityServiceTest {

	private static final String ATOM = "application/atom+xml";
	private static final String NS = "xmlns=\"http://www.w3.org/2005/Atom\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\""
			+ " xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\"";
	/**
	 * Accepts both nm:id: and community:id:, so one helper reads the ids of created pages and of
	 * communities.
	 */
	private static final Pattern ENTRY_ID = Pattern.compile("<entry><id>(?:nm|community):id:([^<]+)</id>");

	private static List<String> ids(String feed) {
		List<String> ids = new ArrayList<String>();
		for (Matcher m = ENTRY_ID.matcher(feed); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/** Creates a navigation page under root and returns its id. */
	private static String page() throws Exception {
		// The posted id nm:id:new does not last: the id is taken from the 201 response, which
		// carries the one the server assigned.
		HttpResponse<String> r = send("POST", PRIVATE + "?uri=nm:id:collection", "alice", ATOM,
				"<entry " + NS + "><id>nm:id:new</id><thr:in-reply-to ref=\"nm:id:root\"/></entry>");
		assertEquals(r.body(), 201, r.statusCode());
		return ids(r.body()).get(0);
	}

	private static String entry(String community) {
		return "<entry " + NS + "><content type=\"application/xml\"><model:community>" + community + "</model:community></content></entry>";
	}

	private static String linked(String page) {
		// A community names its page by this relative href with the navigation-node type.
		return "<model:linked-resource href=\"?uri=nm:id:" + page + "\" model:type=\"navigation-node\"/>";
	}

	private static String participant(String id, int level, String type) {
		return "<model:participant id=\"" + id + "\" access-level=\"" + level + "\" entity-type=\"" + type + "\"/>";
	}

	private static HttpResponse<String> post(String user, String community) throws Exception {
		return send("POST", PRIVATE + "?uri=community:collection&mode=full", user, ATOM, entry(community));
	}

	/** Creates a community of the page and returns its id. */
	private static String create(String page, String more) throws Exception {
		HttpResponse<String> r = post("alice", linked(page) + more);
		assertEquals(r.body(), 201, r.statusCode());
		return ids(r.body()).get(0);
	}

	private static HttpResponse<String> read(String query) throws Exception {
		return get(PRIVATE + "?uri=community:" + query, "alice");
	}

	/**
	 * Joins the participant elements in document order, so tests compare both the set and the
	 * order as one string.
	 */
	private static String participants(String feed) {
		StringBuilder found = new StringBuilder();
		for (Matcher m = Pattern.compile("<model:participant [^>]*/>").matcher(feed); m.find();) {
			found.append(m.group());
		}
		return found.toString();
	}

	private static String communityLink(String page) throws Exception {
		// Reads the page itself and returns the id of its rel="community" link, or null when the
		// page has none.
		Matcher m = Pattern.compile("uri=community:id:([^\"]+)\" rel=\"community\"").matcher(get(PRIVATE + "?uri=nm:id:" + page, "alice").body());
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void postCreatesACommunityOwnedByTheNamedOrSignedInUserAndLinksItsPage() throws Exception {
		String page = page();
		// bob posts with no owner element, so he is expected to become the owner, with
		// participants kept in posted order after the page link.
		HttpResponse<String> r = post("bob", linked(page) + participant("alice", 2, "user") + participant("developers", 1, "group"));
		assertEquals(r.body(), 201, r.statusCode());
		String id = ids(r.body()).get(0);
		assertTrue(r.body(), r.body().contains("<model:owner>bob</model:owner>" + linked(page)
				+ participant("alice", 2, "user") + participant("developers", 1, "group") + "</model:community>"));
		assertTrue(r.body(), r.body().contains("?uri=community:id:" + id + "&amp;mode=full&amp;update=replace&amp;mode=full\" rel=\"edit\""));
		assertEquals(id, communityLink(page));

		// A named owner is kept even when another user posts.
		String named = post("bob", "<model:owner>carol</model:owner>" + linked(page())).body();
		assertTrue(named, named.contains("<model:owner>carol</model:owner>"));
	}

	@Test
	public void collectionPagesThroughCommunitiesAndOneIsReadInFull() throws Exception {
		// Created one after the other so that second directly follows first in the collection,
		// which also lists no participants.
		String first = create(page(), participant("staff", 3, "group"));
		String second = create(page(), "");
		String all = read("collection").body();
		assertTrue(all, all.contains("<app:collection href=\"?uri=community:collection\" thr:count=\"" + ids(all).size() + "\">"));
		assertTrue(all, ids(all).indexOf(first) + 1 == ids(all).indexOf(second));
		assertEquals("", participants(all));

		int at = ids(all).indexOf(first);
		// start is a zero-based position in the collection, so start=at&num=1 returns first alone.
		String one = read("collection&start=" + at + "&num=1").body();
		assertEquals(List.of(first), ids(one));
		Matcher next = Pattern.compile("<link href=\"http://[^?]+(\\?uri=community:collection[^\"]+)\" rel=\"next\"").matcher(one);
		assertTrue(one, next.find());
		// The next link is absolute; its ?uri=... part is reused with &amp; turned back into & to
		// fetch the following community.
		assertEquals(List.of(second), ids(get(PRIVATE + next.group(1).replace("&amp;", "&"), "alice").body()));
		String rest = read("collection&start=" + at).body();
		assertEquals(ids(all).subList(at, ids(all).size()), ids(rest));
		assertFalse(rest, rest.contains("rel=\"next\""));

		String full = read("id:" + first + "&mode=full").body();
		assertEquals(List.of(first), ids(full));
		assertEquals(participant("staff", 3, "group"), participants(full));
		assertTrue(full, full.contains("<model:owner>alice</model:owner>"));
	}

	@Test
	public void putReplacesOrMergesParticipantsAndMovesThePageLink() throws Exception {
		String oldPage = page();
		String newPage = page();
		String id = create(oldPage, participant("bob", 1, "user") + participant("admins", 2, "group"));
		String edit = read("id:" + id + "&mode=full").body().replace(participant("bob", 1, "user"), participant("carol", 3, "user"))
				.replace("nm:id:" + oldPage, "nm:id:" + newPage);
		// update=replace with mode=full: carol takes bob's place, admins stays, and the page link
		// moves from the old page to the new one.
		HttpResponse<String> r = send("PUT", PRIVATE + "?uri=community:id:" + id + "&update=replace&mode=full", "bob", ATOM, edit);
		assertEquals(r.body(), 200, r.statusCode());
		String read = read("id:" + id + "&mode=full").body();
		assertEquals(participant("carol", 3, "user") + participant("admins", 2, "group"), participants(read));
		// The owner stays alice although bob sent the edit.
		assertTrue(read, read.contains("<model:owner>alice</model:owner>" + linked(newPage)));
		assertEquals(null, communityLink(oldPage));
		assertEquals(id, communityLink(newPage));

		// Without update the participants merge: admins gets level 1, bob is appended, and carol,
		// who is not posted, stays.
		r = send("PUT", PRIVATE + "?uri=community:id:" + id, "bob", ATOM, entry(linked(newPage) + participant("admins", 1, "group") + participant("bob", 2, "user")));
		assertEquals(r.body(), 200, r.statusCode());
		read = read("id:" + id + "&mode=full").body();
		assertEquals(participant("carol", 3, "user") + participant("admins", 1, "group") + participant("bob", 2, "user"), participants(read));
		assertTrue(read, read.contains("<model:owner>alice</model:owner>"));
	}

	@Test
	public void deleteRemovesTheCommunityAndThePageLink() throws Exception {
		String page = page();
		String id = create(page, participant("bob", 1, "user"));
		String other = create(page(), "");
		// carol, neither owner nor participant, is expected to delete it; a second delete of the
		// same id answers 404.
		assertEquals(200, send("DELETE", PRIVATE + "?uri=community:id:" + id, "carol", null, null).statusCode());
		assertEquals(404, read("id:" + id).statusCode());
		assertEquals(null, communityLink(page));
		assertFalse(ids(read("collection").body()).contains(id));
		assertEquals(200, read("id:" + other).statusCode());
		assertEquals(404, send("DELETE", PRIVATE + "?uri=community:id:" + id, "carol", null, null).statusCode());

		// with no community left, the collection counts none
		for (String left : ids(read("collection").body())) {
			send("DELETE", PRIVATE + "?uri=community:id:" + left, "alice", null, null);
		}
		String none = read("collection").body();
		assertTrue(none, none.contains("thr:count=\"0\""));
	}

	@Test
	public void missingPagesCommunitiesAndParticipantsAreRefused() throws Exception {
		HttpResponse<String> r = post("alice", participant("bob", 1, "user"));
		assertEquals(404, r.statusCode());
		assertTrue(r.body(), r.body().contains("The community names no page."));
		r = post("alice", linked("no-such-page"));
		assertEquals(404, r.statusCode());
		assertTrue(r.body(), r.body().contains("The page no-such-page of the community was not found."));
		r = read("id:no-such-community");
		assertEquals(404, r.statusCode());
		assertTrue(r.body(), r.body().contains("The community no-such-community was not found."));
		String page = page();
		assertEquals(404, send("PUT", PRIVATE + "?uri=community:id:no-such-community", "alice", ATOM, entry(linked(page))).statusCode());
		// A participant that names an unknown user answers 400, and the page is left without a
		// community link.
		assertEquals(400, post("alice", linked(page) + participant("nobody", 1, "user")).statusCode());
		assertEquals(null, communityLink(page));
	}
}
