package com.ibm.mm.framework.rest.user.utils;

import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.rest.user.Attribute;
import com.ibm.mm.framework.rest.user.UserFeedOptions;
import com.ibm.mm.framework.rest.user.UserInputSource;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.Constants;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Static helpers that write Atom feed metadata (title, self and related links, ids) and entries
 * for user and group attributes, profiles and group membership through a
 * DefaultAtomContentHandler. The helpers share one static AttributesImpl, which is cleared and
 * refilled just before each element is started.
 */
public final class UserAtomHelper {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Time the class was loaded; used as the updated time of all attribute
	 * entries.
	 */
	private static final Date startupTime = new Date(System
			.currentTimeMillis());

	/**
	 * The value to use in atom &lt;/title&gt; element for attributes
	 */
	private static final String USER_FEED_TITLE_ATTRIBUTES_USERS = "Available user attributes";

	/**
	 * The value to use in atom &lt;/title&gt; element for attributes
	 */
	private static final String USER_FEED_TITLE_ATTRIBUTES_GROUPS = "Available group attributes";

	/**
	 * The value to use in atom &lt;/title&gt; element for attributes
	 */
	private static final String USER_FEED_TITLE_ATTRIBUTE_USERS = "User attribute";

	/**
	 * The value to use in atom &lt;/title&gt; element for attributes
	 */
	private static final String USER_FEED_TITLE_ATTRIBUTE_GROUPS = "Group attribute";

	/**
	 * The value to use in atom &lt;/title&gt; element for membership
	 */
	private static final String USER_FEED_GROUP_MEMBERSHIP = "Group membership list";

	/**
	 * The value to use in atom &lt;/title&gt; element for user profiles
	 */
	private static final String USER_FEED_USER_PROFILES = "User profiles";

	/**
	 * The value to use in atom &lt;/title&gt; element for group profiles
	 */
	private static final String USER_FEED_GROUP_PROFILES = "Group profiles";

	/**
	 * Prefix for all IDs so they are unique across manager.
	 */
	private static final String ID_PREFIX = "um:";

	/**
	 * ID prefix for attribute entries.
	 */
	private static final String ATTRIBUTE_ENTRY_ID = "um:attributes:";

	/**
	 * ID prefix for user profile entries.
	 */
	private static final String USER_PROFILES = "um:users:profiles:";

	/**
	 * ID prefix for group profile entries.
	 */
	private static final String GROUP_PROFILES = "um:groups:profiles:";

	/**
	 * ID prefix for group membership entries.
	 */
	private static final String GROUP_MEMBERSHIP = "um:groupmembership:";

	/**
	 * Retrieve the title for the collection level entries. This will change
	 * depending on the feed.
	 * 
	 * @param opts
	 * @param source
	 * @return
	 */
	public static final String getAtomTitle(final UserFeedOptions opts, final UserInputSource source) {
		// The order of the branches sets precedence if opts reports more than one mode. The result
		// is null when no mode matches, or when the current-user source has no users.
		String title = null;

		// -------------------------------------------------------------
		// Get the right title based on the handler/opts
		// -------------------------------------------------------------

		if (opts.isMembership()) {
			title = USER_FEED_GROUP_MEMBERSHIP;
		} else if (opts.isUserProfiles()) {
			title = USER_FEED_USER_PROFILES;
		} else if (opts.isGroupProfiles()) {
			title = USER_FEED_GROUP_PROFILES;
		} else if (opts.isUserAttributes()) {
			if (opts.getAttributeName() == null) {
				title = USER_FEED_TITLE_ATTRIBUTES_USERS;
			} else {
				title = USER_FEED_TITLE_ATTRIBUTE_USERS;
			}
		} else if (opts.isGroupAttributes()) {
			if (opts.getAttributeName() == null) {
				title = USER_FEED_TITLE_ATTRIBUTES_GROUPS;
			} else {
				title = USER_FEED_TITLE_ATTRIBUTE_GROUPS;
			}
		} else if (opts.isCurrentUserProfile()) {
			// lets do some work!
			Iterator users = source.getUsers().iterator();
			// Only the first user from the source is used, and any others are ignored. An empty
			// source leaves the title null.
			if (users.hasNext()) {
				User user = (User) users.next();
				title = (user.getObjectID()).getUniqueName();
			}
		}

		// -------------------------------------------------------------
		// Return
		// -------------------------------------------------------------
		return (title);
	}

	/**
	 * Decide which link to use, and append parts as necessary.
	 * 
	 * @param opts
	 * @param selfPrefix
	 * @return
	 */
	public static final String getAtomSelfLink(final UserFeedOptions opts, final StringBuilder selfPrefix,
			final UserInputSource source) {
		// -------------------------------------------------------------
		// Get the right self href
		// -------------------------------------------------------------
		StringBuilder buffer = null;

		// Each self link copies selfPrefix into a new buffer, so the caller's builder stays
		// unchanged. Parameters here use raw '&' and '=' (replaceIllegal false). For example,
		// prefix P with membership id "g1" and expandRefs set gives
		// "Pgroupmembership:g1&expandRefs=true".
		if (opts.isMembership()) {
			buffer = new StringBuilder(selfPrefix);
			buffer.append("groupmembership");
			buffer.append(':');
			buffer.append(opts.getMembershipID());

			// params
			appendMembershipParams(buffer, opts, false);
		} else if (opts.isUserProfiles()) {
			buffer = new StringBuilder(selfPrefix);
			buffer.append("users");
			buffer.append(':');
			buffer.append("profiles");

			// params
			appendProfilesParams(buffer, opts, false);
		} else if (opts.isGroupProfiles()) {
			buffer = new StringBuilder(selfPrefix);
			buffer.append("groups");
			buffer.append(':');
			buffer.append("profiles");

			// params
			appendProfilesParams(buffer, opts, false);
		} else if (opts.isUserAttributes()) {
			buffer = new StringBuilder(selfPrefix);
			buffer.append("users");
			buffer.append(':');
			buffer.append("attributes");

			// add the attribute name
			if (opts.getAttributeName() != null) {
				buffer.append(':');
				buffer.append(opts.getAttributeName());
			}

			// params
			appendAttributesParams(buffer, opts, false);
		} else if (opts.isGroupAttributes()) {
			buffer = new StringBuilder(selfPrefix);
			buffer.append("groups");
			buffer.append(':');
			buffer.append("attributes");

			// add the attribute name
			if (opts.getAttributeName() != null) {
				buffer.append(':');
				buffer.append(opts.getAttributeName());
			}

			// params
			appendAttributesParams(buffer, opts, false);
		} else if (opts.isCurrentUserProfile()) {
			// check if we can get the user ID from the UserInputSource
			Iterator users = source.getUsers().iterator();
			// Only the first user is used. With no users the buffer stays null and the method
			// returns null.
			if (users.hasNext()) {
				buffer = new StringBuilder(selfPrefix);
				// append them

				buffer.append("users");
				buffer.append(':');
				buffer.append("profiles");
				buffer.append(':');
				buffer.append(((User) users.next()).getObjectID().getIdentifier());

				// add the rest
				buffer.append('&');
				buffer.append("expandRefs").append('=').append("true");
			}
		}
		// The result is null when no mode matched, so callers must handle a missing self link.
		if (buffer == null) {
			return null;
		} else {
			return buffer.toString();
		}
	}

	/**
	 * Decide which link to use, and append parts as necessary.
	 * 
	 * @param opts
	 * @param relPrefix
	 * @return
	 */
	public static final String getAtomRelLink(final UserFeedOptions opts, final StringBuilder relPrefix,
			final UserInputSource source) {
		// -------------------------------------------------------------
		// Get the right related href
		// -------------------------------------------------------------
		StringBuilder buffer = null;

		// Only the current-user profile has a related link, and it points at that user's group
		// membership by identifier. Every other mode returns null.
		if (opts.isCurrentUserProfile()) {
			// check if we can get the user ID from the UserInputSource
			Iterator users = source.getUsers().iterator();
			if (users.hasNext()) {
				buffer = new StringBuilder(relPrefix);

				// append them
				buffer.append("groupmembership");
				buffer.append(':');
				buffer.append(((User) users.next()).getObjectID().getIdentifier());

			}
		}
		if (buffer == null) {
			return null;
		} else {
			return buffer.toString();
		}
	}

	/**
	 * Decide which link id is appropriate
	 * 
	 * @param opts
	 * @return
	 */
	public static final String getAtomId(final UserFeedOptions opts, final UserInputSource source) {
		// -------------------------------------------------------------
		// Determine id
		// -------------------------------------------------------------
		StringBuilder buffer = null;

		// -------------------------------------------------------------
		// Get the right id
		// -------------------------------------------------------------

		if (opts.isMembership()) {
			// Ids start with ID_PREFIX and are built with replaceIllegal true, so parameter
			// separators are written as %26 and %3D and the id holds no raw '&' or '='. For
			// example, membership id "g1" with expandRefs and showNested set gives
			// "um:groupmembership:g1%26expandRefs%3Dtrue%26showNested%3Dtrue".
			buffer = new StringBuilder(ID_PREFIX);
			buffer.append("groupmembership");
			buffer.append(':');
			buffer.append(opts.getMembershipID());

			// add params
			appendMembershipParams(buffer, opts, true);
		} else if (opts.isUserProfiles()) {
			buffer = new StringBuilder(ID_PREFIX);
			buffer.append("users");
			buffer.append(':');
			buffer.append("profiles");

			// add params
			appendProfilesParams(buffer, opts, true);
		} else if (opts.isGroupProfiles()) {
			buffer = new StringBuilder(ID_PREFIX);
			buffer.append("groups");
			buffer.append(':');
			buffer.append("profiles");

			// params
			appendProfilesParams(buffer, opts, true);
		} else if (opts.isUserAttributes()) {
			// The id puts "attributes" before "users", while the self link puts "users" before
			// "attributes". For example, attribute "mail" gives id "um:attributes:users:mail" but
			// link "Pusers:attributes:mail".
			buffer = new StringBuilder(ID_PREFIX);
			buffer.append("attributes");
			buffer.append(':');
			buffer.append("users");
			// add the attribute name
			if (opts.getAttributeName() != null) {
				buffer.append(':');
				buffer.append(opts.getAttributeName());
			}

			// params
			appendAttributesParams(buffer, opts, true);
		} else if (opts.isGroupAttributes()) {
			buffer = new StringBuilder(ID_PREFIX);
			buffer.append("attributes");
			buffer.append(':');
			buffer.append("groups");
			// add the attribute name
			if (opts.getAttributeName() != null) {
				buffer.append(':');
				buffer.append(opts.getAttributeName());
			}

			// params
			appendAttributesParams(buffer, opts, true);
		} else if (opts.isCurrentUserProfile()) {
			// check if we can get the user ID from the UserInputSource
			Iterator users = source.getUsers().iterator();
			// The current-user id always carries the escaped expandRefs parameter. This matches
			// the id that doUserProfile writes when doExpand is true, for example
			// "um:users:profiles:u1%26expandRefs%3Dtrue".
			if (users.hasNext()) {
				buffer = new StringBuilder(ID_PREFIX);
				buffer.append("users");
				buffer.append(':');
				buffer.append("profiles");
				buffer.append(':');
				buffer.append(((User) users.next()).getObjectID().getIdentifier());

				// add the rest
				buffer.append("%26");
				buffer.append("expandRefs").append("%3D").append("true");
			}
		}
		// -------------------------------------------------------------
		// Return
		// -------------------------------------------------------------
		if (buffer == null) {
			return null;
		} else {
			return buffer.toString();
		}
	}

	/**
	 * Handle the case of getAttributes
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            attribute
	 */
	public static final void doAttributes(final DefaultAtomContentHandler handler, final UserFeedOptions opts,
			final StringBuilder baseSelfLink, final UserInputSource source) throws SAXException {
		// Each call has its own attributes object, so requests on other threads cannot change it.
		final AttributesImpl atts = new AttributesImpl();
		// -------------------------------------------------------------
		// create the directory links
		// -------------------------------------------------------------
		final StringBuilder directoryLink = new StringBuilder(baseSelfLink).append("attributes")
				.append(':');
		// -------------------------------------------------------------
		// other work
		// -------------------------------------------------------------
		Set attributes = null;
		// prefix builds the entry ids and linkPrefix builds the self links, and both end in ':' so
		// the attribute name can be appended directly. For example, base B and attribute "mail"
		// give link "Battributes:users:mail" and id "um:attributes:users:mail".
		StringBuilder prefix = null;
		StringBuilder linkPrefix = null;

		final String attributeID = opts.getAttributeName();

		if (opts.isUserAttributes()) {
			prefix = new StringBuilder(ATTRIBUTE_ENTRY_ID).append("users").append(':');
			linkPrefix = new StringBuilder(directoryLink).append("users").append(':');
			if (attributeID == null) {
				attributes = source.getUsersAttributes();
			} else {
				attributes = source.getUsersAttribute(attributeID);
			}
		} else if (opts.isGroupAttributes()) {
			prefix = new StringBuilder(ATTRIBUTE_ENTRY_ID).append("groups").append(':');
			linkPrefix = new StringBuilder(directoryLink).append("groups").append(':');
			if (attributeID == null) {
				attributes = source.getGroupsAttributes();
			} else {
				attributes = source.getGroupsAttribute(attributeID);
			}
		}
		// Nothing is written when neither attribute mode is set, or when the source returns null.
		if (attributes != null) {
			final Iterator it = attributes.iterator();
			while (it.hasNext()) {
				final Attribute entry = (Attribute) it.next();

				// -------------------------------------------------------------
				// Build the attribute id;
				// -------------------------------------------------------------
				final String attName = entry.getAttributeName();
				// The prefixes are copied into new builders on each pass, so they stay unchanged
				// for the next attribute.
				final String rel = new StringBuilder(linkPrefix).append(attName).toString();
				final String subId = new StringBuilder(prefix).append(attName).toString();

				handler.startEntry();

				// atom:title
				handler.atomTitle(attName);
				// atom:link
				handler.atomLink(rel, "self", null, null, null, null);
				// atom:id
				handler.atomId(subId);
				// atom:updated
				handler.atomUpdated(startupTime);

				// -------------------------------------------------------------
				// if expandRefs=true or a single attribute was requested
				// print an <um:attribute>
				// -------------------------------------------------------------
				if ((opts.isExpandRefs()) || (attributeID != null)) {
					// Content is written when expandRefs is set or a single attribute was
					// requested. Otherwise the entry holds only its title, link, id and updated
					// time.
					handler.startContent("application/xml", null);

					// atts is shared by the elements of this call, so it must be cleared before
					// each element. Otherwise attributes from an earlier element would be carried
					// into this one.
					atts.clear();
					atts.addAttribute("name", attName);
					atts.addAttribute("type", Attribute.toXSDType(entry.getType()));
					atts.addAttribute("multiValued", String.valueOf(entry.isMultiValue()));

					// um:attribute has no children; its name, type and multiValued flag are
					// carried entirely in XML attributes.
					handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute", atts);

					// END the OUTER TAG
					handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute");

					handler.endContent();
				}

				// -------------------------------------------------------------
				// End of Attribute
				// -------------------------------------------------------------
				handler.endEntry();
			}
		}
	}

	/**
	 * Handle a list of user profiles
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            profile
	 */
	public static final void doUserProfiles(final DefaultAtomContentHandler handler, final UserFeedOptions opts,
			final StringBuilder baseSelfLink, final UserInputSource source) throws SAXException {
		// set expand value to true for current user resource
		boolean doExpand = false;
		// The current-user profile is always expanded, even when expandRefs is not set.
		if ((opts.isCurrentUserProfile()) || (opts.isExpandRefs())) {
			doExpand = true;
		}
		final Collection users = source.getUsers();
		final Iterator it = users.iterator();

		// One atom entry is written per user, and an empty collection writes none. Every
		// startEntry must be closed by its endEntry.
		while (it.hasNext()) {
			final User entry = (User) it.next();
			handler.startEntry();
			UserAtomHelper.doUserProfile(entry, handler, opts, baseSelfLink, source, doExpand);
			handler.endEntry();
		}
	}

	/**
	 * Handle a single user profile
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            profile
	 */
	public static final void doUserProfile(final User entry, final DefaultAtomContentHandler handler,
			final UserFeedOptions opts, final StringBuilder baseSelfLink, final UserInputSource source,
			final boolean doExpand) throws SAXException {
		final AttributesImpl atts = new AttributesImpl();
		// -------------------------------------------------------------
		// atom:title
		// -------------------------------------------------------------
		handler.atomTitle(entry.getObjectID().getUniqueName());

		// -------------------------------------------------------------
		// atom:link //self
		// -------------------------------------------------------------
		final String userIdentifier = entry.getObjectID().getIdentifier();
		// For example, base B, identifier "u1" and doExpand give
		// "Busers:profiles:u1&expandRefs=true".
		final StringBuilder selfLink = new StringBuilder(256);
		selfLink.append(baseSelfLink);
		selfLink.append("users").append(':');
		selfLink.append("profiles").append(':');
		selfLink.append(userIdentifier);
		// check for params
		if (doExpand) {
			selfLink.append('&');
			selfLink.append("expandRefs").append('=');
			selfLink.append("true");
		}
		handler.atomLink(selfLink.toString(), "self", null, null, null, null);

		// -------------------------------------------------------------
		// atom:link //related
		// -------------------------------------------------------------
		final StringBuilder relLink = new StringBuilder(256);
		relLink.append(baseSelfLink);
		relLink.append("groupmembership").append(':');
		relLink.append(userIdentifier);
		handler.atomLink(relLink.toString(), "related", null, null, null, null);

		// -------------------------------------------------------------
		// append these for Id:
		// -------------------------------------------------------------
		final StringBuilder subId = new StringBuilder(256);
		// For example, identifier "u1" with doExpand gives
		// "um:users:profiles:u1%26expandRefs%3Dtrue".
		subId.append(USER_PROFILES);
		subId.append(userIdentifier);
		// check for params
		if (doExpand) {
			subId.append("%26");
			subId.append("expandRefs").append("%3D").append("true");
		}
		handler.atomId(subId.toString());

		// -------------------------------------------------------------
		// atom:updated
		// -------------------------------------------------------------
		if (entry.getLastModified() != null) {
			handler.atomUpdated(entry.getLastModified());
		}

		// -------------------------------------------------------------
		// profile data
		// -------------------------------------------------------------
		if (doExpand) {
			// startContent and endContent, and each startElement and endElement, must stay
			// properly nested and be closed in reverse order.
			handler.startContent("application/xml", null);

			// um:profile
			atts.clear();
			atts.addAttribute("type", "user");
			atts.addAttribute("identifier", entry.getObjectID().getUniqueName());

			handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profile", "um:profile",
					atts);

			// Names whose value is null are skipped, so unset attributes produce no element. Every
			// value is written as a single-valued string.
			for (final Iterator it1 = entry.getMetaData().getNames().iterator(); it1.hasNext();) {
				final String keyName = (String) it1.next();
				final String keyValue = entry.getMetaData().getValue(keyName);

				// only do attributes that are set
				if (keyValue != null) {

					// um:attribute
					atts.clear();
					atts.addAttribute("name", keyName);
					atts.addAttribute("type", Attribute.toXSDType("xs:string"));
					atts.addAttribute("multiValued", "false");
					handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute", atts);

					// um:attributeValue
					handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attributeValue",
							"um:attributeValue", Constants.NULL_ATTRS);
					// value
					handler.text(keyValue);
					// end
					handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attributeValue",
							"um:attributeValue");

					// /um:attribute
					handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute");
				}
			}

			// /um:profile
			handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profile",
					"um:profile");

			handler.endContent();
		}
		// end of user entry
	}

	/**
	 * Handle a list of group profiles
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            profile
	 */
	public static final void doGroupProfiles(final DefaultAtomContentHandler handler, final UserFeedOptions opts,
			final StringBuilder baseSelfLink, final UserInputSource source) throws SAXException {
		final Collection entries = source.getGroups();

		final Iterator it = entries.iterator();
		while (it.hasNext()) {
			final Group entry = (Group) it.next();
			handler.startEntry();
			// Group profiles expand only when expandRefs is set; unlike users, there is no
			// current-user rule.
			UserAtomHelper.doGroupProfile(entry, handler, opts, baseSelfLink, source, opts.isExpandRefs());
			handler.endEntry();
		}
	}

	/**
	 * Handle a single group profile
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            profile
	 */
	public static final void doGroupProfile(final Group entry, final DefaultAtomContentHandler handler,
			final UserFeedOptions opts, final StringBuilder baseSelfLink, final UserInputSource source,
			final boolean doExpand) throws SAXException {
		final AttributesImpl atts = new AttributesImpl();
		// -------------------------------------------------------------
		// atom:title
		// -------------------------------------------------------------
		handler.atomTitle(entry.getObjectID().getUniqueName());

		// -------------------------------------------------------------
		// atom:link //self
		// -------------------------------------------------------------
		final String groupID = entry.getObjectID().getIdentifier();
		final StringBuilder selfLink = new StringBuilder(256);
		selfLink.append(baseSelfLink);
		selfLink.append("groups").append(':');
		selfLink.append("profiles").append(':');
		selfLink.append(groupID);
		// check for params
		if (doExpand) {
			selfLink.append('&');
			selfLink.append("expandRefs").append('=');
			selfLink.append("true");
		}
		handler.atomLink(selfLink.toString(), "self", null, null, null, null);

		// -------------------------------------------------------------
		// atom:link //related
		// -------------------------------------------------------------
		final StringBuilder relLink = new StringBuilder(256);
		relLink.append(baseSelfLink);
		relLink.append("groupmembership").append(':');
		relLink.append(groupID);
		handler.atomLink(relLink.toString(), "related", null, null, null, null);

		// -------------------------------------------------------------
		// append these for Id:
		// -------------------------------------------------------------
		final StringBuilder subId = new StringBuilder(256);
		subId.append(GROUP_PROFILES);
		subId.append(groupID);
		// check for params
		if (doExpand) {
			subId.append("%26");
			subId.append("expandRefs").append("%3D").append("true");
		}
		handler.atomId(subId.toString());

		// -------------------------------------------------------------
		// atom:updated
		// -------------------------------------------------------------
		if (entry.getLastModified() != null) {
			handler.atomUpdated(entry.getLastModified());
		}

		// -------------------------------------------------------------
		// profile data
		// -------------------------------------------------------------
		if (doExpand) {
			handler.startContent("application/xml", null);

			// um:profile
			atts.clear();
			atts.addAttribute("type", "group");
			atts.addAttribute("identifier", entry.getObjectID().getUniqueName());

			handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profile", "um:profile",
					atts);

			for (final Iterator it1 = entry.getMetaData().getNames().iterator(); it1.hasNext();) {
				final String keyName = (String) it1.next();
				final String keyValue = entry.getMetaData().getValue(keyName);

				// only do attributes that are set
				if (keyValue != null) {

					// um:attribute
					atts.clear();
					atts.addAttribute("name", keyName);
					atts.addAttribute("type", "xs:string");
					atts.addAttribute("multiValued", "false");
					handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute", atts);

					// um:attributeValue
					handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attributeValue",
							"um:attributeValue", Constants.NULL_ATTRS);
					// value
					handler.text(keyValue);
					// end
					handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attributeValue",
							"um:attributeValue");

					// /um:attribute
					handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "attribute",
							"um:attribute");
				}
			}

			// /um:profile
			handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profile",
					"um:profile");
			handler.endContent();
		}
	}

	/**
	 * Handle the case of membership
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            entry
	 * @param source
	 *            provides the groups to cycle over
	 */
	public static final void doMembership(final DefaultAtomContentHandler handler, final UserFeedOptions opts,
			final StringBuilder baseSelfLink, final UserInputSource source) throws SAXException {

		boolean doExpand = false;

		if (opts.isExpandRefs()) {
			doExpand = true;
		}
		// One entry is written per group that the source returns for membership, and an empty
		// collection writes none.
		final Collection groups = source.getMembership();
		final Iterator it = groups.iterator();
		while (it.hasNext()) {
			final Group group = (Group) it.next();
			handler.startEntry();
			UserAtomHelper.doMembershipEntry(group, handler, opts, baseSelfLink, source, doExpand);
			handler.endEntry();
		}

	}

	/**
	 * Handle the case of membership
	 * 
	 * @param handler
	 *            the atom handler
	 * @param opts
	 *            the options used in this request
	 * @param group
	 *            the group
	 * @param baseSelfLink
	 *            the base rel="self" href that will be the start of each
	 *            entry
	 */
	public static final void doMembershipEntry(final Group group, final DefaultAtomContentHandler handler,
			final UserFeedOptions opts, final StringBuilder baseSelfLink, final UserInputSource source,
			final boolean doExpand) throws SAXException {
		final AttributesImpl atts = new AttributesImpl();
		// -------------------------------------------------------------
		// atom:title
		// -------------------------------------------------------------
		handler.atomTitle((group.getObjectID()).getUniqueName());

		// -------------------------------------------------------------
		// atom:link //self
		// -------------------------------------------------------------
		final String groupIdentifier = (group.getObjectID()).getIdentifier();
		// For example, base B and group "g1" with expandRefs set give
		// "Bgroupmembership:g1&expandRefs=true".
		final StringBuilder selfLink = new StringBuilder(256);
		selfLink.append(baseSelfLink);
		selfLink.append("groupmembership").append(':');
		selfLink.append(groupIdentifier);

		// opts
		appendMembershipParams(selfLink, opts, false);

		handler.atomLink(selfLink.toString(), "self", null, null, null, null);

		// -------------------------------------------------------------
		// append these for Id:
		// -------------------------------------------------------------
		final StringBuilder subId = new StringBuilder(256);
		subId.append(GROUP_MEMBERSHIP);
		subId.append(groupIdentifier);
		// opts
		appendMembershipParams(subId, opts, true);
		handler.atomId(subId.toString());

		// -------------------------------------------------------------
		// atom:updated
		// -------------------------------------------------------------
		if (group.getLastModified() != null) {
			handler.atomUpdated(group.getLastModified());
		}

		// handle the profile ref stuff at the end
		final StringBuilder profileUri = new StringBuilder(256);
		// The profileRef uri is the group profile id without any parameters, for example
		// "um:groups:profiles:g1". It matches the id that doGroupProfile writes only when
		// doGroupProfile runs without expansion.
		profileUri.append(GROUP_PROFILES);
		profileUri.append(group.getObjectID().getIdentifier());

		// The profileRef attributes are set and passed to startElement; doGroupProfile fills
		// attributes of its own for its elements.
		atts.clear();
		atts.addAttribute("uri", profileUri.toString());

		handler.startElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profileRef", "um:profileRef",
				atts);

		// check if we need to expand this ?
		if (doExpand) {
			// When expanded, the whole group profile (title, links, id, updated and content) is
			// written inside um:profileRef in the same atom entry. The handler calls must
			// therefore stay between this element's start and end.
			UserAtomHelper.doGroupProfile(group, handler, opts, baseSelfLink, source, true);
		}

		handler.endElement("http://www.ibm.com/xmlns/prod/websphere/um.xsd", "profileRef",
				"um:profileRef");
	}

	/**
	 * Append the opts to the buffer
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 *            true=replace the & and = characters
	 * 
	 */
	private static final void appendMembershipParams(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {

		// - append expand references
		appendExpandRefsParam(buffer, opts, replaceIllegal);
		// - append include attrs
		appendIncludeAttributesParam(buffer, opts, replaceIllegal);
		// - append shownested
		appendShowNestedParam(buffer, opts, replaceIllegal);
	}

	/**
	 * Append the opts to the buffer
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 *            true=replace the & and = characters
	 * 
	 */
	private static final void appendProfilesParams(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {

		// - append expand references
		appendExpandRefsParam(buffer, opts, replaceIllegal);
		// - append include attrs
		appendIncludeAttributesParam(buffer, opts, replaceIllegal);
		// - append memberof
		appendMemberOfParam(buffer, opts, replaceIllegal);
		// - append searchAttributes
		appendSearchAttributeParam(buffer, opts, replaceIllegal);
		// - append shownested
		appendShowNestedParam(buffer, opts, replaceIllegal);
		// - append identifier=
		appendIdentifierParam(buffer, opts, replaceIllegal);
	}

	/**
	 * Append the opts to the buffer
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 *            true=replace the & and = characters
	 * 
	 */
	private static final void appendAttributesParams(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		// - append expand references only if attribute is not set
		if (opts.getAttributeName() == null) {
			// expandRefs is written only for the full attribute list. When a single attribute is
			// named, doAttributes writes content for it whether or not expandRefs is set.
			appendExpandRefsParam(buffer, opts, replaceIllegal);
		}
	}

	/**
	 * Append the expandRefs= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendExpandRefsParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		if (opts.isExpandRefs()) {
			// Every parameter starts with a separator, and none starts with '?', so the buffer
			// must already hold the path. The first parameter is preceded by '&' (or %26) like the
			// rest.
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("expandRefs");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append("true");
		}
	}

	/**
	 * Append the includeAttributes= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendIncludeAttributesParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		final Collection attributes = opts.getIncludeAttributes();
		// A null or empty collection writes nothing. Names are joined with commas and are not
		// escaped. For example, ["cn","mail"] gives "&includeAttributes=cn,mail".
		if (attributes != null && attributes.size() > 0) {
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("includeAttributes");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			final Iterator it = attributes.iterator();
			// get the first one
			buffer.append((String) it.next());
			// wrap the rest in commas
			while (it.hasNext()) {
				buffer.append(',');
				buffer.append((String) it.next());
			}
		}
	}

	/**
	 * Append the showNested= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendShowNestedParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		if (opts.isShowNested()) {
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("showNested");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append("true");
		}
	}

	/**
	 * Append the memberOf= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendMemberOfParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		final String group = opts.getMemberOf();
		// Nothing is written when memberOf is null. The group is appended as given.
		if (group != null) {
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("memberOf");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append(group);
		}
	}

	/**
	 * Append the searchAttributes= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendSearchAttributeParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		final String attribute = opts.getSearchAttributeName();
		if (attribute != null) {
			// The attribute name and its value are joined with the same '=' (or %3D) used after
			// the key. For example, name "sn" and value "x" give "&searchAttributes=sn=x". A null
			// value is written as the text "null" by StringBuilder.
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("searchAttributes");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append(attribute);
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append(opts.getSearchAttributeValue());
		}
	}

	/**
	 * Append the identifier= opt
	 * 
	 * @param buffer
	 * @param opts
	 * @param replaceIllegal
	 */
	private static final void appendIdentifierParam(final StringBuilder buffer, final UserFeedOptions opts,
			final boolean replaceIllegal) {
		final String id = opts.getProfileID();
		// Nothing is written when no profile id is set.
		if (id != null) {
			buffer.append((replaceIllegal) ? "%26" : "&");
			buffer.append("identifier");
			buffer.append((replaceIllegal) ? "%3D" : "=");
			buffer.append(id);
		}
	}
}
