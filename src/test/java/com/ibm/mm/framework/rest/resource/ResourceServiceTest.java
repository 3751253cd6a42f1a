/*
 * Exercises the resource service. It bundles a page's navigation entry, its fragment entry and a
 * base64 zip of its markup into one feed under resource:id URIs. Posts to resource:id:collection
 * send a feed that starts with an nm entry naming a parent, followed by the fragment entry or the
 * zip entry of the page. The tests then read the result back through the nm, fragment and
 * fragment-media URIs. Each test makes its own parent page under root, because tests share one
 * server.
 */
package com.ibm.mm.framework.rest.resource;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ResourceServiceTest {

	private static final String ATOM = "application/atom+xml";
	private static final String NS = "xmlns=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\""
			+ " xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\""
			+ " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"";
	/**
	 * Posts must declare this resource-model namespace; a feed without it is refused.
	 */
	private static final String V11 = " xmlns:resource=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/resource-model\"";
	private static final Pattern NM_ID = Pattern.compile("<entry><id>nm:id:([^<]+)</id>");

	/**
	 * No namespaces are declared on this entry, so callers put it inside a feed that declares them
	 * or add them.
	 */
	private static String nmEntry(String parent, String title) {
		return "<entry><id>nm:id:new</id><content type=\"application/xml\"><model:navigation-node><model:title>"
				+ "<base:nls-string xml:lang=\"en\">" + title + "</base:nls-string></model:title></model:navigation-node></content>"
				+ "<thr:in-reply-to ref=\"nm:id:" + parent + "\"/></entry>";
	}

	private static String zipEntry(String name, String markup) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(markup.getBytes(StandardCharsets.UTF_8));
		}
		// The archive bytes are base64 encoded into the content of a fragment-media-zip entry, so
		// they travel inside the Atom XML.
		return "<entry><id>fragment-media-zip:id:x</id><content type=\"application/zip\">"
				+ Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</content></entry>";
	}

	private static HttpResponse<String> post(String namespaces, String entries) throws Exception {
		return send("POST", PRIVATE + "?uri=resource:id:collection", "alice", ATOM, "<feed " + namespaces + ">" + entries + "</feed>");
	}

	private static String body(String uri) throws Exception {
		HttpResponse<String> r = get(PRIVATE + "?uri=" + uri, "alice");
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	/** The ids of the pages below the parent. */
	private static List<String> children(String parent) throws Exception {
		List<String> ids = new ArrayList<String>();
		// levels=2 lists the parent first and then its direct children, so the first id is
		// dropped.
		for (Matcher m = NM_ID.matcher(body("nm:id:" + parent + "&levels=2")); m.find();) {
			ids.add(m.group(1));
		}
		return ids.subList(1, ids.size());
	}

	private static String strip(String entry, String id) {
		// Removing the page id and the updated timestamps lets fragments of two different pages
		// compare equal.
		return entry.replace(id, "").replaceAll("<updated>[^<]*", "");
	}

	/** Makes a page under root and returns its id. */
	private static String parent() throws Exception {
		// The bare nmEntry gets the namespaces added here, since it is posted on its own rather
		// than inside a feed.
		HttpResponse<String> r = send("POST", PRIVATE + "?uri=nm:id:collection", "alice", ATOM, nmEntry("root", "parent").replace("<entry>", "<entry " + NS + ">"));
		Matcher m = NM_ID.matcher(r.body());
		assertTrue(r.body(), m.find());
		return m.group(1);
	}

	/** Posts the entries after an nm entry under a new parent and returns the one page it made. */
	private static String create(String parent, String entries) throws Exception {
		HttpResponse<String> r = post(NS + V11, nmEntry(parent, "made") + entries);
		assertEquals(r.body(), 201, r.statusCode());
		// Exactly one new page must appear under the parent, and the response lists it with the
		// title made.
		List<String> made = children(parent);
		assertEquals(1, made.size());
		assertTrue(r.body(), r.body().contains("<entry><id>nm:id:" + made.get(0) + "</id><title>made</title>"));
		return made.get(0);
	}

	@Test
	public void readGivesTheNavigationFragmentAndZipEntriesOfAPage() throws Exception {
		String p = parent();
		send("PUT", PRIVATE + "?uri=fragment-media:id:" + p, "alice", "text/html", "<p>Hi</p>");
		String feed = body("resource:id:" + p);
		assertTrue(feed, feed.contains("xmlns:resource=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/resource-model\""));
		// The feed has its own resource:id id, and the page's nm entry comes right after it.
		assertTrue(feed, feed.contains("?uri=resource:id:" + p + "\" rel=\"self\""));
		assertTrue(feed, feed.contains("<id>resource:id:" + p + "</id><entry><id>nm:id:" + p + "</id>"));
		assertTrue(feed, feed.contains("<entry><id>fragment:id:" + p + "</id>"));
		assertTrue(feed, feed.contains("<content type=\"html\">&lt;p&gt;Hi&lt;/p&gt;</content>"));
		// The greedy .* lets the match run from the zip entry's id to its content, and the single
		// zip file inside must be index.html holding the raw markup.
		Matcher zip = Pattern.compile("<entry><id>fragment-media-zip:id:" + p + "</id>.*<content type=\"application/zip\">([^<]+)</content>").matcher(feed);
		assertTrue(feed, zip.find());
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(zip.group(1))));
		assertEquals("index.html", in.getNextEntry().getName());
		assertEquals("<p>Hi</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));

		HttpResponse<String> collection = get(PRIVATE + "?uri=resource:id:collection", "alice");
		// Reading the collection itself is refused with 403.
		assertEquals(403, collection.statusCode());
		assertTrue(collection.body(), collection.body().contains("A collection of resources cannot be read."));
	}

	@Test
	public void postOfAPageWithItsFragmentMakesOnePageWithThatMarkup() throws Exception {
		String p = parent();
		String made = create(p, "<entry><id>fragment:id:x</id><content type=\"html\">&lt;b&gt;made&lt;/b&gt;</content>"
				+ "<model:metadata name=\"k\"><model:value value=\"v\"/></model:metadata></entry>");
		String fragment = body("fragment:id:" + made);
		assertTrue(fragment, fragment.contains(">&lt;b&gt;made&lt;/b&gt;</content><model:metadata name=\"k\">"));
	}

	@Test
	public void postOfAPageWithAZipMakesOnePageWithItsIndexHtml() throws Exception {
		String p = parent();
		String made = create(p, zipEntry("index.html", "<i>zipped</i>"));
		assertEquals("<i>zipped</i>", body("fragment-media:id:" + made));
	}

	@Test
	public void refusedPostsAnswer403AndLeaveNoPage() throws Exception {
		String p = parent();
		// An archive without index.html is refused.
		HttpResponse<String> r = post(NS + V11, nmEntry(p, "a") + zipEntry("other.html", "x"));
		assertEquals(403, r.statusCode());
		assertTrue(r.body(), r.body().contains("The page archive holds no index.html."));

		// the limit is 1024 KiB of markup in the archive
		r = post(NS + V11, nmEntry(p, "b") + zipEntry("index.html", "x".repeat(1025 * 1024)));
		assertEquals(403, r.statusCode());
		assertTrue(r.body(), r.body().contains("The page markup is larger than allowed."));

		r = post(NS, nmEntry(p, "c"));
		assertEquals(403, r.statusCode());
		assertTrue(r.body(), r.body().contains("The page must have version 1.1."));
		// None of the three refused posts may leave a page behind.
		assertEquals(List.of(), children(p));
	}

	@Test
	public void deleteRemovesThePageAndItsFragment() throws Exception {
		String p = parent();
		// Deleting the resource removes the page, which then reads with 400, and its fragment,
		// which reads with 404.
		assertEquals(200, send("DELETE", PRIVATE + "?uri=resource:id:" + p, "alice", null, null).statusCode());
		assertEquals(400, get(PRIVATE + "?uri=nm:id:" + p, "alice").statusCode());
		assertEquals(404, get(PRIVATE + "?uri=fragment:id:" + p, "alice").statusCode());
	}

	@Test
	public void theFeedOfAReadPostedBackMakesACopyOfThePage() throws Exception {
		String p = parent();
		String original = create(p, "<entry><id>fragment:id:x</id><content type=\"html\">&lt;u&gt;copy me&lt;/u&gt;</content>"
				+ "<model:metadata name=\"k\"><model:value value=\"v\"/></model:metadata></entry>");
		// The body of a resource read, posted back unchanged, makes a second page under the same
		// parent.
		HttpResponse<String> r = send("POST", PRIVATE + "?uri=resource:id:collection", "alice", ATOM, body("resource:id:" + original));
		assertEquals(r.body(), 201, r.statusCode());
		List<String> pages = children(p);
		assertEquals(2, pages.size());
		// children() returns both pages, and the copy is whichever of the two is not the original.
		String copy = pages.get(0).equals(original) ? pages.get(1) : pages.get(0);
		assertTrue(body("nm:id:" + copy).contains(">made</base:nls-string>"));
		assertEquals(strip(body("fragment:id:" + original), original), strip(body("fragment:id:" + copy), copy));
	}
}
