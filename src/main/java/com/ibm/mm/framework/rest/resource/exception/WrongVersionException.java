/*
 * Reports a page version that does not match the supported major and minor numbers, and exposes
 * all four values through getters. Like the newer-version case it answers with 403 Forbidden. Its
 * title uses a four-value message when both received numbers are known, and otherwise a two-value
 * message naming only the supported version.
 */
package com.ibm.mm.framework.rest.resource.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class WrongVersionException extends ResolutionException
{
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, " + ", " +
		"(C) 5724-U69 Copyright Acme Ltd. 2008" + 
		" - All Rights reserved. US Government Users" +
		" Restricted Rights - Use, duplication or disclosure restricted by" +
		" GSA ADP Schedule Contract with Acme Ltd.";
	
	private static final long serialVersionUID = 1L;
	
	private static final String messageKey4 = "WRONG_PAGE_VERSION_4";
	
	private static final String messageKey2 = "WRONG_PAGE_VERSION_2";
	
	/**
	 * Each version part is kept as a plain int; -1 in a received part means unknown, which is how
	 * getTitle reads it.
	 */
	protected final int supportedMajorVersion;
	protected final int supportedMinorVersion;
	protected final int receivedMajorVersion;
	protected final int receivedMinorVersion;
	
	public WrongVersionException(int supportedMajorVersion, int supportedMinorVersion, int receivedMajorVersion, int receivedMinorVersion)
	{
		this.supportedMajorVersion = supportedMajorVersion;
		this.supportedMinorVersion = supportedMinorVersion;
		this.receivedMajorVersion = receivedMajorVersion;
		this.receivedMinorVersion = receivedMinorVersion;
	}
	
	public int getSupportedMajorVersion()
	{
		return supportedMajorVersion;
	}
	
	public int getSupportedMinorVersion()
	{
		return supportedMinorVersion;
	}
	
	public int getReceivedMajorVersion()
	{
		return receivedMajorVersion;
	}
	
	public int getReceivedMinorVersion()
	{
		return receivedMinorVersion;
	}
	
	@Override
	public int getStatus()
	{
		return HttpServletResponse.SC_FORBIDDEN;
	}
	
	@Override
	public String getTitle(Locale locale)
	{
		String title;
		
		// Either received number being -1 drops both received numbers from the message. For
		// example, supported 1.0 with received 2.-1 yields the two-value message with 1 and 0,
		// while received 2.5 yields 1, 0, 2 and 5.
		if (receivedMajorVersion != -1 && receivedMinorVersion != -1)
			title = Helper.getTitle(messageKey4, new Object[]{String.valueOf(supportedMajorVersion),String.valueOf(supportedMinorVersion),String.valueOf(receivedMajorVersion),String.valueOf(receivedMinorVersion)}, locale);
		else
			title = Helper.getTitle(messageKey2, new Object[]{String.valueOf(supportedMajorVersion),String.valueOf(supportedMinorVersion)}, locale);
		
		return title;
	}

}
