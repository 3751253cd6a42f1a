/*
 * Resolution failure that reports HTTP 403 Forbidden and takes its localized title from the
 * PAGE_MISSING_INDEX_HTML message key through Helper.
 */
package com.ibm.mm.framework.rest.fragment.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class MissingIndexHtmlException extends ResolutionException

{

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final long serialVersionUID = 1L;

	private final static String messageKey = "PAGE_MISSING_INDEX_HTML";

	public int getStatus() {

		// FragmentMediaTooLargeException returns the same 403, so a client can tell the two cases
		// apart only by their titles.
		return HttpServletResponse.SC_FORBIDDEN;
	}

	public String getTitle(Locale locale) {

		return Helper.getTitle(messageKey, null, locale);
	}

}
