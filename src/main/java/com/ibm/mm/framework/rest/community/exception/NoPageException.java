/*
 * Checked resolution exception carrying no parameter; its title is the bundle text for one fixed
 * key, and its status is always HTTP 404.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class NoPageException extends ResolutionException
{
	private static final long serialVersionUID = 3324630796534902299L;

	private static final String messageKey = "COMMUNITY_NO_PAGE";

	public NoPageException()
	{
		super();
	}

	public NoPageException(Throwable cause)
	{
		super(cause);
	}

	public String getTitle(Locale locale)
	{
		// Null arguments leave the template unformatted; a missing entry returns the key.
		return Helper.getTitle(messageKey, null, locale);
	}

	public int getStatus()
	{
		// Fixed 404, independent of any cause passed in.
		return HttpServletResponse.SC_NOT_FOUND;
	}
}
