package com.ibm.mm.framework.rest.navigation.utils;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;

import java.net.URI;

public class Utils {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, " +
		", " +
		"(C) 5724-U69 " +
		"Copyright IBM Corp. " +
		"2008 " +
		"" +
		"- All Rights reserved. " +
		"" +
		"US Government Users Restricted Rights " +
		"- Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	private static final LogMgr logger = Log.get(Utils.class);

	/**
	 * Reads the first value of the "uri" request parameter and returns its node part: "nm:oid:abc"
	 * gives "abc", and "nm:abc" also gives "abc".
	 */
	public static String getTargetNode(Context context) throws NavigationRESTMalformedUriException {
		try {
			String[] parameters = context.getParameters().get("uri");
			if (parameters != null ) {
				String uri = parameters[0];
				if( uri != null) {
					String[] parts = uri.split(":");
					if ("oid".equals(parts[1]) || "id".equals(parts[1])) {
						return parts[2];
					} else {
						return parts[1];
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new NavigationRESTMalformedUriException("REST Service URI parameter malformed");
		}
		// Reached when the parameter is absent or its first value is null.
		if (logger.isWarnEnabled())
			logger.warn("getTargetNode", "NULL encountered while processing uri, RETURNING NULL", (Object[])null);
		return null;
	}

	// get userId of requesting user
	public static String getTargetUser(Context context) {
		// Requests without an authenticated principal are attributed to "default".
		String sTargetUser = "default";
		if (context.getRequest().getUserPrincipal() != null) {
			sTargetUser = context.getRequest().getUserPrincipal().getName();
		}
		return sTargetUser;
	}

	/**
	 * returns just the atom Id. Accepts forms which are atom URI OR just an atom id
	 *
	 * the other form is just "fragment:nm:absolute.path:<64hex>"
	 */
	public static String parseAtomEntryId(String uri) {
		if (uri != null) {
			if (uri.indexOf("://") >= 0) {
				try {
					URI uri_parser = new URI(uri);

					// the atom id is taken from the query part, if there is one
					String atom_id = uri_parser.getQuery();
					boolean found_atom_id = (atom_id != null);
					// With no query, or when parsing fails, the whole string is split below.
					if (found_atom_id) {
						uri=atom_id;
					}
				} catch (Exception e) {
					// may not be a real valid "uri"; fall back to the plain id form
				}
			}

			return uri.split(":")[2];
		}
		if (logger.isWarnEnabled())
			logger.warn("parseAtomEntryId", "NULL encountered while processing uri, RETURNING NULL", (Object[])null);
		return null;
	}

	/**
	 * return just the prefix portion of that prefix:xyz:oid.hex64
	 */
	public static String parseAtomEntryIdPrefix(String uri) {
		if (uri != null) {
			// Returns the text before the first colon after trimming. A string without a colon
			// comes back whole, and one made only of colons gives null.
			String[] parts = uri.trim().split(":");
			if( parts.length > 0) {
				return parts[0];
			}
		}
		if (logger.isWarnEnabled())
			logger.warn("parseAtomEntryNs", "NULL encountered while processing uri, RETURNING NULL", (Object[])null);
		return null;

	}
}//end of Utils class
