/*
 * Parses the scheme-specific part of a request's uri, split on every colon, into exactly one feed
 * kind plus its id or name, and reads the optional query parameters, all in the constructor; later
 * calls only read the stored values. Anything that matches none of the accepted forms, or has more
 * than three parts, raises UserRESTMalformedUriException. A searchAttributes value with no '='
 * raises UserRESTInputException.
 */
package com.ibm.mm.framework.rest.user;

import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.user.exception.UserRESTInputException;
import com.ibm.mm.framework.rest.user.exception.UserRESTMalformedUriException;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of user feed a request asks for, read from its uri and parameters. The uri forms are
 * um:currentuser (the signed-in user's own profile), um:users:profiles[:id],
 * um:groups:profiles[:id], um:users:attributes[:name], um:groups:attributes[:name] (also written
 * um:attributes:users[:name] and um:attributes:groups[:name]) and um:groupmembership:id. The
 * parameters are identifier, searchAttributes (name=value), expandRefs, includeAttributes (a
 * comma separated list), memberOf and showNested.
 */
public class UserFeedOptions {

	private boolean membership;
	private boolean userProfiles;
	private boolean groupProfiles;
	private boolean userAttributes;
	private boolean groupAttributes;
	private boolean currentUserProfile;
	/**
	 * These three are set for every kind, while the non-final fields keep their defaults unless
	 * the matching branch sets them.
	 */
	private final boolean expandRefs;
	private final boolean showNested;
	private String attributeName;
	private String membershipID;
	private String profileID;
	private final String memberOf;
	private String searchAttributeName;
	private String searchAttributeValue;
	private Collection<String> includeAttributes;

	public UserFeedOptions(final Context context) throws UserRESTMalformedUriException, UserRESTInputException {
		final String[] parts;
		try {
			// The limit -1 keeps trailing empty parts. So um:users:profiles: gives an empty id
			// rather than none, and um:currentuser: is rejected because its second part is empty,
			// not null.
			parts = context.getURIFromParameter().getSchemeSpecificPart().split(":", -1);
		} catch (URISyntaxException e) {
			throw new UserRESTMalformedUriException(e.getMessage());
		}
		final HttpServletRequest request = context.getRequest();
		String kind = parts[0];
		String sub = (parts.length > 1) ? parts[1] : null;
		final String name = (parts.length > 2) ? parts[2] : null;
		// um:attributes:users is the form of the attribute entries' self links
		if ("attributes".equals(kind)) {
			// For um:attributes:groups:email the swap gives kind groups and sub attributes, which
			// the group attributes branch below then matches with name email.
			kind = sub;
			sub = "attributes";
		}
		final boolean users = "users".equals(kind);
		if (parts.length > 3) {
			throw malformed(context);
		} else if ("currentuser".equals(kind) && sub == null) {
			currentUserProfile = true;
		} else if ("groupmembership".equals(kind) && sub != null && name == null) {
			// um:groupmembership:g1 yields membership with id g1, while a third part or a missing
			// second part is malformed.
			membership = true;
			membershipID = sub;
		} else if ((users || "groups".equals(kind)) && "profiles".equals(sub)) {
			userProfiles = users;
			groupProfiles = !users;
			// The identifier parameter is used only when the uri has no third part.
			profileID = (name != null) ? name : request.getParameter("identifier");
		} else if ((users || "groups".equals(kind)) && "attributes".equals(sub)) {
			userAttributes = users;
			groupAttributes = !users;
			attributeName = name;
		} else {
			throw malformed(context);
		}
		// Only a case-insensitive true counts, and an absent parameter gives false.
		expandRefs = Boolean.parseBoolean(request.getParameter("expandRefs"));
		showNested = Boolean.parseBoolean(request.getParameter("showNested"));
		memberOf = request.getParameter("memberOf");
		final String search = request.getParameter("searchAttributes");
		if (search != null) {
			// Splits at the first '=', so mail=a=b gives name mail and value a=b.
			final int equals = search.indexOf('=');
			if (equals < 0) {
				throw new UserRESTInputException("searchAttributes must be name=value: " + search);
			}
			searchAttributeName = search.substring(0, equals);
			searchAttributeValue = search.substring(equals + 1);
		}
		final String include = request.getParameter("includeAttributes");
		if (include != null) {
			// Items are not trimmed, so in "a, b" the second item keeps its leading space; the
			// list from Arrays.asList has a fixed size.
			includeAttributes = Arrays.asList(include.split(","));
		}
	}

	private static UserRESTMalformedUriException malformed(final Context context) {
		// The message quotes the raw uri parameter rather than the parsed parts.
		return new UserRESTMalformedUriException("Not a user uri: " + context.getRequest().getParameter("uri"));
	}

	public boolean isMembership() {
		return membership;
	}

	public boolean isUserProfiles() {
		return userProfiles;
	}

	public boolean isGroupProfiles() {
		return groupProfiles;
	}

	public boolean isUserAttributes() {
		return userAttributes;
	}

	public boolean isGroupAttributes() {
		return groupAttributes;
	}

	public boolean isCurrentUserProfile() {
		return currentUserProfile;
	}

	public boolean isExpandRefs() {
		return expandRefs;
	}

	public boolean isShowNested() {
		return showNested;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getMembershipID() {
		return membershipID;
	}

	public String getProfileID() {
		return profileID;
	}

	public String getMemberOf() {
		return memberOf;
	}

	public String getSearchAttributeName() {
		return searchAttributeName;
	}

	public String getSearchAttributeValue() {
		return searchAttributeValue;
	}

	public Collection<String> getIncludeAttributes() {
		return includeAttributes;
	}
}
