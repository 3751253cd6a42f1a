/*
 * Turns one parsed user request into an Atom feed document. parse takes a UserInputSource and its
 * UserFeedOptions, writes the feed header, then passes control to one UserAtomHelper method chosen
 * by the options. The request URL comes from the Context field, so setContext must be called
 * before parse.
 */
package com.ibm.mm.framework.rest.user;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.user.utils.UserAtomHelper;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes the user feed of a request from a UserInputSource: the title, self and related links and
 * id of the feed, then the entries of the request's kind, all as UserAtomHelper writes them.
 */
public class UserFeed extends XMLReaderBase {

	private static final String UM_NS = "http://www.ibm.com/xmlns/prod/websphere/um.xsd";

	private static final String XS_NS = "http://www.w3.org/2001/XMLSchema";

	private final DefaultAtomContentHandler atomHandler;

	private Context context;

	public UserFeed(final AtomXMLReaderFactory atomFactory) throws SAXException {
		atomHandler = atomFactory.createAtomContentHandler();
	}

	public void setContext(final Context context) {
		this.context = context;
	}

	/**
	 * Links are the request URL with ?uri=um: and the rest of the uri.
	 */
	public void parse(final InputSource input) throws SAXException, IOException {
		final UserInputSource source = (UserInputSource) input;
		final UserFeedOptions opts = source.getUserFeedOptions();
		// The helpers append the rest of each uri to this prefix to build the self, related and
		// entry links.
		final StringBuilder base = new StringBuilder(context.getRequest().getRequestURL()).append("?uri=um:");

		// Points the Atom handler's output at this reader on every parse.
		atomHandler.setContentHandler(this);
		atomHandler.startDocument();
		atomHandler.startPrefixMapping("um", UM_NS);
		atomHandler.startPrefixMapping("xs", XS_NS);
		atomHandler.startFeed();

		atomHandler.atomTitle(UserAtomHelper.getAtomTitle(opts, source));
		final String self = UserAtomHelper.getAtomSelfLink(opts, base, source);
		// A helper may return null for either link, and that link is then left out.
		if (self != null) {
			atomHandler.atomLink(self, "self", "application/atom+xml", null, null, null);
		}
		final String related = UserAtomHelper.getAtomRelLink(opts, base, source);
		if (related != null) {
			atomHandler.atomLink(related, "related", "application/atom+xml", null, null, null);
		}
		atomHandler.atomId(UserAtomHelper.getAtomId(opts, source));
		// The feed's updated time is the moment of writing, not a time taken from the user data.
		atomHandler.atomUpdated(System.currentTimeMillis());

		// Checks run in this order. The last branch needs no test, because UserFeedOptions accepts
		// only user or group attributes when none of the other kinds is set.
		if (opts.isMembership()) {
			UserAtomHelper.doMembership(atomHandler, opts, base, source);
		} else if (opts.isUserProfiles() || opts.isCurrentUserProfile()) {
			UserAtomHelper.doUserProfiles(atomHandler, opts, base, source);
		} else if (opts.isGroupProfiles()) {
			UserAtomHelper.doGroupProfiles(atomHandler, opts, base, source);
		} else {
			UserAtomHelper.doAttributes(atomHandler, opts, base, source);
		}

		atomHandler.endFeed();
		atomHandler.endPrefixMapping("xs");
		atomHandler.endPrefixMapping("um");
		atomHandler.endDocument();
	}
}
