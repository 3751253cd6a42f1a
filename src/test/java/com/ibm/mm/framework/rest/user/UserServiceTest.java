/*
 * Exercises the um: scheme through the private entry point with signed-in users: the current
 * user's profile, user and group profiles by identifier, by path or by attribute search, group
 * membership including groups reached through nested groups, and the attribute definitions of
 * users and groups. feed fetches a uri for a user and insists on 200 and an Atom content type.
 * entryTitles reads the entry titles by regex. value builds the exact single-valued string
 * attribute element that an expanded profile is expected to contain. Further tests follow every
 * href a feed emits and check that unsigned requests, writes and malformed uris are refused.
 */
package com.ibm.mm.framework.rest.user;

import static com.ibm.mm.framework.rest.WebApp.PRIVATE;
import static com.ibm.mm.framework.rest.WebApp.PUBLIC;
import static com.ibm.mm.framework.rest.WebApp.base;
import static com.ibm.mm.framework.rest.WebApp.get;
import static com.ibm.mm.framework.rest.WebApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class UserServiceTest {

	/**
	 * Counts only entries whose title element directly follows the entry start tag, and keeps the
	 * titles in feed order.
	 */
	private static final Pattern ENTRY_TITLE = Pattern.compile("<entry><title>([^<]*)</title>");
	/**
	 * Matches every href attribute in the body, whether in a feed-level link, an entry link or a
	 * profileRef.
	 */
	private static final Pattern HREF = Pattern.compile("href=\"([^\"]*)\"");

	/** Answers the feed of the uri for the user, which must be 200. */
	private static String feed(String uri, String user) throws Exception {
		// The uri is appended as it is, so callers add further parameters with & and must encode
		// spaces themselves.
		HttpResponse<String> r = get(PRIVATE + "?uri=" + uri, user);
		assertEquals(r.body(), 200, r.statusCode());
		// startsWith lets a charset or other parameters follow the media type, unlike the exact
		// match in ThemeServiceTest.
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("application/atom+xml"));
		return r.body();
	}

	private static List<String> entryTitles(String body) {
		List<String> titles = new ArrayList<String>();
		for (Matcher m = ENTRY_TITLE.matcher(body); m.find();) {
			titles.add(m.group(1));
		}
		return titles;
	}

	private static String value(String name, String value) {
		// Builds the element exactly as it must appear, with the type fixed to xs:string and
		// multiValued false, so assertions that use it match only single string values.
		return "<um:attribute name=\"" + name + "\" type=\"xs:string\" multiValued=\"false\"><um:attributeValue>" + value + "</um:attributeValue></um:attribute>";
	}

	@Test
	public void ownProfileIsExpandedAndRelatedToItsMembership() throws Exception {
		String body = feed("um:currentuser", "alice");
		// The feed-level title names the signed-in user and must come before the first entry.
		assertTrue(body, body.indexOf("<title>alice</title>") < body.indexOf("<entry>"));
		assertTrue(body, body.contains("?uri=um:groupmembership:alice\" rel=\"related\""));
		// The current user's profile is expanded without expandRefs being asked for, unlike the
		// lookups by identifier below.
		assertTrue(body, body.contains("<um:profile type=\"user\" identifier=\"alice\">" + value("uid", "alice")));
		assertTrue(body, body.contains(value("mail", "alice@example.org")));
		assertEquals(Arrays.asList("alice"), entryTitles(body));
	}

	@Test
	public void userProfilesByIdentifierAreExpandedOnRequest() throws Exception {
		String body = feed("um:users:profiles&identifier=bob&expandRefs=true", "carol");
		assertEquals(Arrays.asList("bob"), entryTitles(body));
		assertTrue(body, body.contains(value("displayName", "Bob Brown")));
		String byPath = feed("um:users:profiles:bob&expandRefs=true", "carol");
		assertEquals(Arrays.asList("bob"), entryTitles(byPath));
		assertTrue(byPath, byPath.contains(value("displayName", "Bob Brown")));
		// Without expandRefs, the same lookup answers the entry but no profile.
		assertTrue(!feed("um:users:profiles:bob", "carol").contains("<um:profile"));
		// An unknown identifier answers 200 with an empty feed, not 404.
		assertEquals(Arrays.asList(), entryTitles(feed("um:users:profiles:nobody", "carol")));
	}

	@Test
	public void searchFindsUsersByAttributeValueAndUsersSortByDisplayName() throws Exception {
		String body = feed("um:users:profiles&searchAttributes=mail=alice@example.org&expandRefs=true", "bob");
		assertEquals(Arrays.asList("alice"), entryTitles(body));
		assertTrue(body, body.contains(value("mail", "alice@example.org")));
		// The self link lists expandRefs before searchAttributes, the reverse of the order in the
		// request.
		assertTrue(body, body.contains("?uri=um:users:profiles&amp;expandRefs=true&amp;searchAttributes=mail=alice@example.org\" rel=\"self\""));
		assertEquals(Arrays.asList(), entryTitles(feed("um:users:profiles&searchAttributes=mail=nobody@example.org", "bob")));
		// the data file lists carol first
		assertEquals(Arrays.asList("alice", "bob", "carol"), entryTitles(feed("um:users:profiles", "bob")));
	}

	@Test
	public void groupProfilesAllOrByIdentifier() throws Exception {
		// sorted by displayName: Developers, Operators, Staff
		assertEquals(Arrays.asList("developers", "admins", "staff"), entryTitles(feed("um:groups:profiles", "alice")));
		String body = feed("um:groups:profiles:staff&expandRefs=true", "alice");
		assertEquals(Arrays.asList("staff"), entryTitles(body));
		assertTrue(body, body.contains("<um:profile type=\"group\" identifier=\"staff\">" + value("cn", "staff")));
		assertEquals(Arrays.asList(), entryTitles(feed("um:groups:profiles:nobody", "alice")));
	}

	@Test
	public void membershipExpandsEachGroupProfile() throws Exception {
		String body = feed("um:groupmembership:carol&expandRefs=true", "alice");
		// carol's groups are listed as admins, then staff.
		assertEquals(Arrays.asList("admins", "staff"), entryTitles(body));
		assertTrue(body, body.contains("<um:profileRef uri=\"um:groups:profiles:admins\"><title>admins</title>"));
		// The group profile sits inside the content of its profileRef, and both close before the
		// entry does.
		assertTrue(body, body.contains(value("description", "The people who run the server") + "</um:profile></content></um:profileRef></entry>"));
		// The trailing space makes this match profile elements but not profileRef, which stays
		// present without expandRefs.
		assertTrue(!feed("um:groupmembership:carol", "alice").contains("<um:profile "));
	}

	@Test
	public void membershipIncludesGroupsReachedThroughNestedGroups() throws Exception {
		assertEquals(Arrays.asList("developers", "staff"), entryTitles(feed("um:groupmembership:alice", "bob")));
		// developers is itself in staff and staff belongs to no group, which is the nesting
		// through which alice's feed reaches staff.
		assertEquals(Arrays.asList("staff"), entryTitles(feed("um:groupmembership:developers", "bob")));
		assertEquals(Arrays.asList(), entryTitles(feed("um:groupmembership:staff", "bob")));
	}

	@Test
	public void attributeDefinitionsAllOrOneByName() throws Exception {
		String users = feed("um:users:attributes", "alice");
		assertEquals(Arrays.asList("uid", "cn", "sn", "displayName", "mail", "employeeNumber", "preferredLanguage"), entryTitles(users));
		// Without expandRefs, the attribute list carries no content elements at all.
		assertTrue(users, !users.contains("<content"));
		// A single attribute asked for by name is expanded without expandRefs, and employeeNumber
		// is the one typed xs:int.
		assertTrue(feed("um:users:attributes:employeeNumber", "alice").contains("<um:attribute name=\"employeeNumber\" type=\"xs:int\" multiValued=\"false\"/>"));
		assertTrue(feed("um:users:attributes&expandRefs=true", "alice").contains("<um:attribute name=\"mail\" type=\"xs:string\" multiValued=\"true\"/>"));
		assertEquals(Arrays.asList("cn", "displayName", "description"), entryTitles(feed("um:groups:attributes", "alice")));
		// description is a group attribute only
		String group = feed("um:groups:attributes:description", "alice");
		assertTrue(group, group.contains("<title>Group attribute</title>") && group.contains("<um:attribute name=\"description\""));
	}

	@Test
	public void everySelfAndRelatedLinkOfTheFeedsAnswersAFeed() throws Exception {
		// Together these uris use every query option seen in this class, so the self and related
		// links they echo carry those options back.
		String[] uris = { "um:currentuser", "um:users:profiles&searchAttributes=cn=Bob Brown&expandRefs=true&includeAttributes=cn,mail&memberOf=staff",
				"um:groups:profiles&expandRefs=true", "um:groupmembership:alice&expandRefs=true&showNested=true",
				"um:users:attributes&expandRefs=true", "um:groups:attributes:cn" };
		for (String uri : uris) {
			// Spaces are percent-encoded before sending, both here and in the hrefs that echo
			// these uris.
			String body = feed(uri.replace(" ", "%20"), "carol");
			assertTrue(body, entryTitles(body).size() > 0);
			for (Matcher m = HREF.matcher(body); m.find();) {
				String href = m.group(1).replace("&amp;", "&");
				// Every href must be absolute, built from base() and the private entry point, and
				// must stay within the um: scheme.
				assertTrue(href, href.startsWith(base() + PRIVATE + "?uri=um:"));
				// Stripping base() leaves the path and query for the helper, and the same user
				// carol follows every link.
				HttpResponse<String> r = get(href.substring(base().length()).replace(" ", "%20"), "carol");
				assertEquals(href + "\n" + r.body(), 200, r.statusCode());
				assertTrue(href + "\n" + r.body(), r.body().contains("<feed "));
			}
		}
	}

	@Test
	public void withoutSignInTheSchemeIsRefused() throws Exception {
		assertEquals(401, get(PRIVATE + "?uri=um:currentuser", null).statusCode());
		// Even the public entry point refuses this scheme to an anonymous caller.
		assertEquals(401, get(PUBLIC + "?uri=um:users:profiles", null).statusCode());
	}

	@Test
	public void writesAreRefused() throws Exception {
		for (String method : new String[] { "POST", "PUT", "DELETE" }) {
			int status = send(method, PRIVATE + "?uri=um:users:profiles:alice", "alice", "application/atom+xml",
					"<entry xmlns=\"http://www.w3.org/2005/Atom\"><title>x</title></entry>").statusCode();
			assertTrue(method + " " + status, status >= 400);
		}
	}

	@Test
	public void malformedUriOrSearchIsRefusedWith400() throws Exception {
		// Each uri is malformed in a different way: an unknown resource, a missing part, a
		// membership without a name, an extra segment after the identifier, and a search attribute
		// without a value.
		for (String uri : new String[] { "um:bogus", "um:users", "um:groupmembership", "um:users:profiles:a:b", "um:users:profiles&searchAttributes=mail" }) {
			HttpResponse<String> r = get(PRIVATE + "?uri=" + uri, "alice");
			assertEquals(uri, 400, r.statusCode());
		}
	}
}
