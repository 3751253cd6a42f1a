/*
 * Reads the theme service's Atom feeds through the public entry point: the theme collection, one
 * theme, the skin collection of a theme, and one skin. The helper ok fetches a uri and insists on
 * 200 with an Atom content type. entryIds pulls the entry ids out of the raw body by regex, so the
 * list keeps the order in which the feed gives them. Other tests follow next links page by page,
 * check the thirty-minute public caching headers, and check that write methods are refused and
 * leave the collection as it was.
 */
package com.ibm.mm.framework.rest.theme;

import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpResponse;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The theme service over the themes of src/main/resources/themes.xml.
 */
public class ThemeServiceTest {

	/**
	 * Captures an entry's id only when the id element directly follows the entry start tag, with
	 * no whitespace or attributes, so an entry written any other way is not counted.
	 */
	private static final Pattern ENTRY_ID = Pattern.compile("<entry><id>([^<]*)</id>");
	/**
	 * Captures the href of a link whose rel attribute is next and directly follows it; the href is
	 * still XML-escaped, with &amp; between its parameters.
	 */
	private static final Pattern NEXT = Pattern.compile("<link href=\"([^\"]*)\" rel=\"next\"");

	/**
	 * The uri is appended unencoded, so it must already be valid as a query value; on a status
	 * other than 200, the body becomes the failure message.
	 */
	private static HttpResponse<String> ok(String uri) throws Exception {
		HttpResponse<String> r = get(PUBLIC + "?uri=" + uri, null);
		assertEquals(r.body(), 200, r.statusCode());
		assertEquals("application/atom+xml", r.headers().firstValue("Content-Type").get());
		return r;
	}

	private static List<String> entryIds(String body) {
		List<String> ids = new ArrayList<String>();
		for (Matcher m = ENTRY_ID.matcher(body); m.find();) {
			ids.add(m.group(1));
		}
		return ids;
	}

	@Test
	public void themeCollectionListsThemesByTitleWithTheirSkinCounts() throws Exception {
		String body = ok("theme:id:collection").body();
		// The asserted list is the feed's own order, which the test name gives as title order.
		assertEquals(Arrays.asList("theme:id:coast", "theme:id:daylight", "theme:id:evening"), entryIds(body));
		assertTrue(body, body.contains("<app:collection href=\"?uri=theme:id:collection\" thr:count=\"3\">"));
		// A next link is present even though all three themes fit on the first page; it points at
		// start 10 with num 10, one default page past the first.
		assertTrue(body, body.contains("?uri=theme:id:collection&amp;start=10&amp;num=10\" rel=\"next\""));
		assertTrue(body, body.contains("<model:title><base:nls-string xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\" xml:lang=\"en\">Daylight</base:nls-string>"
				+ "<base:nls-string xmlns:base=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base\" xml:lang=\"de\">Tageslicht</base:nls-string></model:title>"));
		assertTrue(body, body.contains("xml:lang=\"de\">Helle Farben auf einer weißen Seite</base:nls-string></model:description>"));
		assertTrue(body, body.contains("<model:link model:rel=\"baseUrl\" model:href=\"/themes/daylight/\"/>"));
		// thr:count on a theme's related link is its number of skins: evening has three, matching
		// the skin collection test below.
		assertTrue(body, body.contains("<atom:link href=\"?uri=theme:id:collection@id:evening\" rel=\"related\" type=\"application/atom+xml\" thr:count=\"3\"/>"));
	}

	@Test
	public void singleThemeAnswersThatThemeOnly() throws Exception {
		String body = ok("theme:id:daylight").body();
		assertEquals(Arrays.asList("theme:id:daylight"), entryIds(body));
		assertTrue(body, body.contains("/rest/public?uri=theme:id:daylight\" rel=\"self\""));
		// Daylight's related link counts two skins.
		assertTrue(body, body.contains("rel=\"related\" type=\"application/atom+xml\" thr:count=\"2\"/>"));
	}

	@Test
	public void skinCollectionListsTheSkinsOfTheThemeByTitle() throws Exception {
		String body = ok("theme:id:collection@id:evening").body();
		assertEquals(Arrays.asList("theme:id:bare@id:evening", "theme:id:lined@id:evening", "theme:id:rounded@id:evening"), entryIds(body));
		assertTrue(body, body.contains("<app:collection href=\"?uri=theme:id:collection@id:evening\" thr:count=\"3\"><title>Collection of Skins</title>"));
		assertTrue(body, body.contains("xml:lang=\"de\">Liniert</base:nls-string></model:title>"));
		assertTrue(body, body.contains("<model:link model:rel=\"baseUrl\" model:href=\"/themes/evening/skins/lined/\"/>"
				+ "<model:link model:rel=\"previewUrl\" model:href=\"/themes/evening/skins/lined/preview.png\"/></model:skin>"));
		// Each skin entry points back at its theme with thr:in-reply-to, given both as a ref and
		// as a query href.
		assertTrue(body, body.contains("<thr:in-reply-to ref=\"theme:id:evening\" href=\"?uri=theme:id:evening\" type=\"application/atom+xml\"/>"));
	}

	@Test
	public void singleSkinIsLookedUpInItsOwnTheme() throws Exception {
		// The part after @ names the theme, so bare is looked up under coast's skins path,
		// although evening also has a skin called bare.
		String body = ok("theme:id:bare@id:coast").body();
		assertEquals(Arrays.asList("theme:id:bare@id:coast"), entryIds(body));
		assertTrue(body, body.contains("model:href=\"/themes/coast/skins/bare/\""));
		assertTrue(body, body.contains("/rest/public?uri=theme:id:bare@id:coast\" rel=\"self\""));
	}

	/**
	 * Follows the next links, two entries a page, until a page is empty.
	 */
	private static List<String> followNextLinks(String uri) throws Exception {
		// With num=2, the three themes come as pages of 2, 1 and 0 entries, and the empty page
		// ends the loop.
		List<String> ids = new ArrayList<String>();
		String body = ok(uri + "&num=2").body();
		for (List<String> page = entryIds(body); !page.isEmpty(); page = entryIds(body)) {
			assertTrue(page.toString(), page.size() <= 2);
			ids.addAll(page);
			Matcher next = NEXT.matcher(body);
			// Every non-empty page must carry a next link, the last one included, since the loop
			// stops only on an empty page.
			assertTrue(body, next.find());
			// Once &amp; is turned back into &, the href is parsed as a URI and only its raw path
			// and raw query are resent, so the request goes through the same helper as the others.
			URI href = URI.create(next.group(1).replace("&amp;", "&"));
			HttpResponse<String> r = get(href.getRawPath() + "?" + href.getRawQuery(), null);
			assertEquals(r.body(), 200, r.statusCode());
			body = r.body();
		}
		return ids;
	}

	@Test
	public void nextLinksPageThroughThemesAndSkins() throws Exception {
		assertEquals(Arrays.asList("theme:id:coast", "theme:id:daylight", "theme:id:evening"), followNextLinks("theme:id:collection"));
		assertEquals(Arrays.asList("theme:id:bare@id:evening", "theme:id:lined@id:evening", "theme:id:rounded@id:evening"),
				followNextLinks("theme:id:collection@id:evening"));
	}

	@Test
	public void answersMayBeCachedPubliclyForThirtyMinutesAlsoWhenSignedIn() throws Exception {
		// An anonymous public request and a signed-in private request must both carry the same
		// public caching.
		for (HttpResponse<String> r : Arrays.asList(get(PUBLIC + "?uri=theme:id:collection", null),
				get("/rest/private?uri=theme:id:collection@id:coast", "alice"))) {
			assertEquals(200, r.statusCode());
			String cacheControl = r.headers().firstValue("Cache-Control").get();
			// The regex accepts a max-age of 1800 or of 1790 to 1799, that is, up to ten seconds
			// less than thirty minutes.
			assertTrue(cacheControl, cacheControl.matches("public, max-age=(1800|179\\d)"));
			ZonedDateTime date = ZonedDateTime.parse(r.headers().firstValue("Date").get(), DateTimeFormatter.RFC_1123_DATE_TIME);
			ZonedDateTime expires = ZonedDateTime.parse(r.headers().firstValue("Expires").get(), DateTimeFormatter.RFC_1123_DATE_TIME);
			// Expires minus Date, both parsed as RFC 1123 dates with whole seconds, must fall
			// between 1790 and 1801, leaving slack around 1800 on both sides.
			long seconds = ChronoUnit.SECONDS.between(date, expires);
			assertTrue(String.valueOf(seconds), seconds >= 1790 && seconds <= 1801);
		}
	}

	@Test
	public void writesAreRefusedAndChangeNothing() throws Exception {
		// The ids are kept as a string so that the later state compares by value and in the same
		// order.
		String before = entryIds(ok("theme:id:collection").body()).toString();
		String entry = "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>theme:id:daylight</id><title>x</title></entry>";
		for (String method : Arrays.asList("POST", "PUT", "DELETE")) {
			HttpResponse<String> r = send(method, PUBLIC + "?uri=theme:id:daylight", "alice", "application/atom+xml", entry);
			// Any status of 400 or above passes, so the test does not fix which refusal is used.
			assertTrue(method + " " + r.statusCode(), r.statusCode() >= 400);
		}
		String after = ok("theme:id:collection").body();
		assertEquals(before, entryIds(after).toString());
		// Checking the English title shows that the entry's content, not just its id, stays
		// unchanged after the title x was sent.
		assertTrue(after, after.contains("xml:lang=\"en\">Daylight</base:nls-string>"));
	}
}
