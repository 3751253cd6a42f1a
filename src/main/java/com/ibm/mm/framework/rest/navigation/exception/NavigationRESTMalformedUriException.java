/*
 * Checked exception holding only a message; Utils.getTargetNode throws it when the uri parameter
 * has too few colon-separated parts.
 */
package com.ibm.mm.framework.rest.navigation.exception;

public class NavigationRESTMalformedUriException extends Exception {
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

	public NavigationRESTMalformedUriException(String msg) {
		// Message only; no cause is chained.
		super(msg);
	}

}
