/*
 * Exercises the catalog REST resource of the running web app end to end: each test creates its own
 * categories and entries by POST to /rest/private as alice, then reads, pages, sorts, changes and
 * deletes them and checks the Atom XML text and status codes that come back. Bodies are built as
 * strings by entry and nls, and ids are pulled out of responses with a regular expression rather
 * than parsed, so the assertions depend on exact serialization such as attribute order and
 * namespace prefixes. All tests share one server and its data, so counts are read from the live
 * collection rather than fixed.
 */
package com.ibm.mm.framework.rest.catalog;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CatalogServiceTest {

	private static final String ATOM = "application/atom+xml";
	/**
	 * Declared on every posted entry so that the model: and base: prefixes used in its content
	 * resolve.
	 */
	private static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\""
			+ " xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\"";
	/**
	 * Requires <entry><id> with no attributes between them, so it matches server responses but not
	 * posted bodies, which carry NS; for <entry><id>catalog:id:42@id:7 it captures 42, the entry
	 * without its category.
	 */
	private static final Pattern ENTRY_ID = Pattern.compile("<entry><id>catalog:id:([^<@]+)");

	/**
	 * Takes language and text in pairs, so nls("title", "en", "Clock", "de", "Uhr") gives two
	 * base:nls-string elements inside model:title; it needs an even count of arguments.
	 */
	private static String nls(String element, String... langText) {
		StringBuilder b = new StringBuilder("<model:" + element + ">");
		for (int i = 0; i < langText.length; i += 2) {
			b.append("<base:nls-string xml:lang=\"").append(langText[i]).append("\">").append(langText[i + 1]).append("</base:nls-string>");
		}
		return b.append("</model:" + element + ">").toString();
	}

	/**
	 * A null id leaves out the id element, as for creation where the server assigns one; links are
	 * appended raw after the content.
	 */
	private static String entry(String id, String type, String content, String links) {
		return "<entry" + NS + ">" + (id == null ? "" : "<id>" + id + "</id>") + "<content type=\"application/xml\"><model:" + type + ">" + content
				+ "</model:" + type + "></content>" + links + "</entry>";
	}

	private static List<String> ids(String body) {
		List<String> ids = new ArrayList<String>();
		for (Matcher m = ENTRY_ID.matcher(body); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/**
	 * Each call signs in as alice and names the resource in the uri query parameter; the Atom
	 * content type is sent only with a body.
	 */
	private static HttpResponse<String> call(String method, String uri, String body, String... headers) throws Exception {
		return send(method, PRIVATE + "?uri=" + uri, "alice", body == null ? null : ATOM, body, headers);
	}

	/**
	 * Posting to catalog:collection makes a category, and the first id in the 201 response is
	 * taken as the new one.
	 */
	private static String createCategory(String... langText) throws Exception {
		HttpResponse<String> r = call("POST", "catalog:collection", entry(null, "catalog-category", nls("title", langText), ""));
		assertEquals(r.body(), 201, r.statusCode());
		return ids(r.body()).get(0);
	}

	private static String links(String name) {
		StringBuilder b = new StringBuilder();
		for (String rel : new String[] { "definition", "icon", "content", "preview" }) {
			b.append("<link rel=\"" + rel + "\" href=\"http://example.org/" + name + "/" + rel + "\"/>");
		}
		return b.toString();
	}

	private static String createEntry(String category, String name, String... langText) throws Exception {
		String content = nls("title", langText) + nls("description", "en", "About " + name)
				+ "<model:metadata name=\"author\"><model:value value=\"alice\"/></model:metadata>";
		HttpResponse<String> r = call("POST", "catalog:collection@id:" + category, entry(null, "catalog-entry", content, links(name)));
		assertEquals(r.body(), 201, r.statusCode());
		assertTrue(r.body(), r.body().contains("<id>catalog:id:" + ids(r.body()).get(0) + "@id:" + category + "</id>"));
		return ids(r.body()).get(0);
	}

	@Test
	public void categoriesAreCreatedListedSortedByTitleAndPaged() throws Exception {
		// Created Zulu first so that finding Alpha before it shows the listing is sorted by
		// English title, not by creation order; bob, another user, is expected to see alice's
		// categories.
		String zulu = createCategory("en", "Zulu tools");
		String alpha = createCategory("en", "Alpha tools");
		HttpResponse<String> all = send("GET", PRIVATE + "?uri=catalog:collection", "bob", null, null, "Accept-Language", "en");
		assertEquals(200, all.statusCode());
		List<String> ids = ids(all.body());
		assertTrue(ids.indexOf(alpha) >= 0 && ids.indexOf(alpha) < ids.indexOf(zulu));

		// The second page of one item must equal the second item of the full list, which shows
		// that page numbers count from 1.
		List<String> page2 = ids(send("GET", PRIVATE + "?uri=catalog:collection&maxItems=1&page=2", "alice", null, null, "Accept-Language", "en").body());
		assertEquals(1, page2.size());
		assertEquals(ids.get(1), page2.get(0));

		String one = send("GET", PRIVATE + "?uri=catalog:id:" + alpha, "alice", null, null, "Accept-Language", "en").body();
		assertEquals(List.of(alpha), ids(one));
		assertTrue(one, one.contains("<title>Alpha tools</title>"));
		// A single category carries a rel="related" link to the collection of its entries.
		assertTrue(one, one.contains("?uri=catalog:collection@id:" + alpha + "\" rel=\"related\""));
	}

	@Test
	public void entriesAreListedSortedInTheLocaleAndPagedWithTheirCount() throws Exception {
		String category = createCategory("en", "Sorting");
		String a = createEntry(category, "a", "en", "Apple", "de", "Zitrone");
		String b = createEntry(category, "b", "en", "Banana", "de", "Apfel");
		String c = createEntry(category, "c", "en", "Cherry");
		// num=2&start=0 asks for the first two entries; start is a zero-based offset.
		String uri = "catalog:collection@id:" + category + "&num=2&start=0";

		// In English the titles run Apple, Banana, Cherry, so the first page is a and b.
		assertEquals(List.of(a, b), ids(call("GET", uri + "&locale=en", null).body()));
		// In German b's Apfel sorts first and c, which has only the English Cherry, comes before
		// a's Zitrone, giving b and c.
		HttpResponse<String> de = call("GET", uri + "&locale=de", null);
		assertEquals(List.of(b, c), ids(de.body()));
		assertTrue(de.body(), de.body().contains("model:nodeCount=\"3\""));
		// The next link starts at 0 + 2 = 2 and keeps num=2; the & is escaped as &amp; in the XML.
		assertTrue(de.body(), de.body().contains("&amp;num=2&amp;start=2\" rel=\"next\""));
		// Without a locale parameter, the Accept-Language header picks the German order.
		assertEquals(List.of(b, c), ids(call("GET", uri, null, "Accept-Language", "de").body()));

		// Starting at 2 of 3 leaves only a, and no next link is expected past the last item.
		HttpResponse<String> last = call("GET", "catalog:collection@id:" + category + "&num=2&start=2&locale=de&rep=full", null);
		assertEquals(List.of(a), ids(last.body()));
		assertFalse(last.body(), last.body().contains("rel=\"next\""));
		// Counted live because other tests add categories to the same server.
		int categories = ids(get(PRIVATE + "?uri=catalog:collection", "alice").body()).size();
		assertTrue(last.body(), last.body().contains("model:allNodesCount=\"" + categories + "\""));
	}

	@Test
	public void anEntryIsReadWithEverythingItWasCreatedWith() throws Exception {
		String category = createCategory("en", "Reading");
		String id = createEntry(category, "clock", "en", "Clock", "de", "Uhr");
		// The plain title follows Accept-Language (Uhr), while the model:title keeps every
		// language in posted order.
		String body = call("GET", "catalog:id:" + id + "@id:" + category, null, "Accept-Language", "de").body();
		assertEquals(List.of(id), ids(body));
		assertTrue(body, body.contains("<title>Uhr</title>"));
		assertTrue(body, body.contains("<base:nls-string xml:lang=\"en\">Clock</base:nls-string><base:nls-string xml:lang=\"de\">Uhr</base:nls-string>"));
		assertTrue(body, body.contains("<model:metadata name=\"author\"><model:value value=\"alice\"/></model:metadata>"));
		for (String rel : new String[] { "definition", "icon", "content", "preview" }) {
			// Links come back with href before rel, the reverse of how links() posts them, so the
			// expected text is written in that order.
			assertTrue(body, body.contains("<link href=\"http://example.org/clock/" + rel + "\" rel=\"" + rel + "\"/>"));
		}
		assertTrue(body, body.contains("?uri=catalog:id:" + id + "@id:" + category + "\" rel=\"edit\""));
	}

	@Test
	public void anEntryReadCanBePutBackChanged() throws Exception {
		String category = createCategory("en", "Round trip");
		String id = createEntry(category, "clock", "en", "Clock");
		String uri = "catalog:id:" + id + "@id:" + category;
		String read = call("GET", uri, null).body();
		HttpResponse<String> put = call("PUT", uri, read.replace(">Clock<", ">Wall clock<").replace("value=\"alice\"", "value=\"bob\""));
		assertEquals(put.body(), 200, put.statusCode());
		String again = call("GET", uri, null).body();
		// The updated timestamps are stripped on both sides because the PUT changes them.
		assertEquals(read.replace(">Clock<", ">Wall clock<").replace("value=\"alice\"", "value=\"bob\"").replaceAll("<updated>[^<]*</updated>", ""),
				again.replaceAll("<updated>[^<]*</updated>", ""));
	}

	@Test
	public void putReplacesMergesOrDeletesWhatItNames() throws Exception {
		String category = createCategory("en", "Updates");
		String id = createEntry(category, "clock", "en", "Clock", "de", "Uhr");
		String uri = "catalog:id:" + id + "@id:" + category;
		String atomId = "catalog:id:" + id + "@id:" + category;

		// A PUT without update merges: the French title is added after the English and German
		// ones.
		call("PUT", uri, entry(atomId, "catalog-entry", nls("title", "fr", "Horloge"), ""));
		assertTrue(call("GET", uri, null).body().contains(">Clock</base:nls-string><base:nls-string xml:lang=\"de\">Uhr</base:nls-string><base:nls-string xml:lang=\"fr\">Horloge<"));

		// update=DELETE removes the named German title and icon link even though the posted title
		// text is empty, and leaves the rest.
		call("PUT", uri + "&update=DELETE", entry(atomId, "catalog-entry", nls("title", "de", ""), "<link rel=\"icon\" href=\"x\"/>"));
		String deleted = call("GET", uri, null).body();
		assertFalse(deleted, deleted.contains("Uhr") || deleted.contains("rel=\"icon\""));
		assertTrue(deleted, deleted.contains("Horloge") && deleted.contains("rel=\"definition\""));

		// update=replace leaves only the posted title in the content and drops the definition and
		// content links, yet the preview link is expected to remain.
		call("PUT", uri + "&update=replace", entry(atomId, "catalog-entry", nls("title", "en", "Watch"), ""));
		String replaced = call("GET", uri, null).body();
		assertTrue(replaced, replaced.contains("<model:catalog-entry><model:title><base:nls-string xml:lang=\"en\">Watch</base:nls-string></model:title></model:catalog-entry>"));
		assertFalse(replaced, replaced.contains("rel=\"definition\"") || replaced.contains("rel=\"content\""));
		assertTrue(replaced, replaced.contains("rel=\"preview\""));
	}

	@Test
	public void aCategoryIsChangedByPut() throws Exception {
		String category = createCategory("en", "Games");
		// A category PUT with only a German title merges it after the existing English one, and
		// the 200 response already shows the result.
		HttpResponse<String> r = call("PUT", "catalog:id:" + category, entry("catalog:id:" + category, "catalog-category", nls("title", "de", "Spiele"), ""));
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains(">Games</base:nls-string><base:nls-string xml:lang=\"de\">Spiele<"));
	}

	@Test
	public void deletedEntryIsGone() throws Exception {
		String category = createCategory("en", "Deleting");
		String gone = createEntry(category, "gone", "en", "Gone");
		String kept = createEntry(category, "kept", "en", "Kept");
		HttpResponse<String> r = call("DELETE", "catalog:id:" + gone + "@id:" + category, null);
		assertEquals(200, r.statusCode());
		// A successful delete answers 200 with an empty body, and reading the deleted id
		// afterwards yields no entry.
		assertEquals("", r.body());
		assertEquals(List.of(kept), ids(call("GET", "catalog:collection@id:" + category + "&num=10&start=0", null).body()));
		assertEquals(List.of(), ids(call("GET", "catalog:id:" + gone + "@id:" + category, null).body()));
	}

	@Test
	public void deletingAnUnknownEntryOrCategoryAnswers404() throws Exception {
		String category = createCategory("en", "Not found");
		// The X-Method-Override header turns this POST into a DELETE; the 404 message names the
		// entry when the category exists.
		HttpResponse<String> entry = call("POST", "catalog:id:nothing@id:" + category, null, "X-Method-Override", "DELETE");
		assertEquals(404, entry.statusCode());
		assertTrue(entry.body(), entry.body().contains("The object nothing was not found."));
		// With an unknown category, the message names the category instead of the entry.
		HttpResponse<String> unknownCategory = call("POST", "catalog:id:nothing@id:nowhere", null, "X-Method-Override", "DELETE");
		assertEquals(404, unknownCategory.statusCode());
		assertTrue(unknownCategory.body(), unknownCategory.body().contains("The object nowhere was not found."));
		assertEquals(404, call("DELETE", "catalog:id:nothing@id:" + category, null).statusCode());
	}

	@Test
	public void puttingAnUnknownEntryOrCategoryAnswers404() throws Exception {
		String category = createCategory("en", "Put not found");
		String id = createEntry(category, "known", "en", "Known");
		// The uri names a known entry, but the body's Atom id names an unknown one, and a 404 is
		// expected.
		HttpResponse<String> entry = call("PUT", "catalog:id:" + id + "@id:" + category,
				entry("catalog:id:nothing@id:" + category, "catalog-entry", nls("title", "en", "X"), ""));
		assertEquals(entry.body(), 404, entry.statusCode());
		// A category PUT to the collection is expected to find the category by the Atom id in its
		// body, so an unknown id answers 404.
		HttpResponse<String> unknownCategory = call("PUT", "catalog:collection", entry("catalog:id:nowhere", "catalog-category", nls("title", "en", "X"), ""));
		assertEquals(unknownCategory.body(), 404, unknownCategory.statusCode());
	}

	@Test
	public void categoryFeedAnswers304WhenNotModifiedSince() throws Exception {
		DateTimeFormatter http = DateTimeFormatter.RFC_1123_DATE_TIME;
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		// A time an hour ahead is later than any change, so the feed answers 304 with an empty
		// body; an hour back answers 200 with Last-Modified, and the one-hour margin keeps the
		// outcome from hinging on seconds.
		HttpResponse<String> later = call("GET", "catalog:collection", null, "If-Modified-Since", http.format(now.plusHours(1)));
		assertEquals(304, later.statusCode());
		assertEquals("", later.body());
		HttpResponse<String> earlier = call("GET", "catalog:collection", null, "If-Modified-Since", http.format(now.minusHours(1)));
		assertEquals(200, earlier.statusCode());
		assertTrue(earlier.headers().firstValue("Last-Modified").isPresent());
	}
}
