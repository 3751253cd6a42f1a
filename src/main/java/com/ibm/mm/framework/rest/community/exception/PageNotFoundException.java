/*
 * Checked resolution exception for a missing page that always reports HTTP 404; the constructor
 * parameter becomes argument {0} of the bundle template for its key.
 */
package com.ibm.mm.framework.rest.community.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class PageNotFoundException extends ResolutionException
{
	private static final long serialVersionUID = 3324630796534902299L;

	private static final String messageKey = "COMMUNITY_PAGE_NOT_FOUND_1";

	/**
	 * Kept exactly as passed, null included; a null value shows as "null" in the formatted title.
	 */
	private final String param;

	public PageNotFoundException(String param)
	{
		super();
		this.param = param;
	}

	public PageNotFoundException(Throwable cause, String param)
	{
		super(cause);
		this.param = param;
	}

	public String getTitle(Locale locale)
	{
		// For a template such as "Page {0} not found" and parameter "home", the result is "Page
		// home not found"; getParameter is called so subclasses can change the inserted value.
		return Helper.getTitle(messageKey, new Object[] { getParameter() }, locale);
	}

	protected String getParameter()
	{
		return param;
	}

	public int getStatus()
	{
		// Always 404.
		return HttpServletResponse.SC_NOT_FOUND;
	}
}
