/*
 * Reports that a received page version is newer than the supported major version, and carries the
 * supported major number and the received major and minor numbers. getStatus gives 403 Forbidden.
 * getTitle picks one of two localized messages, depending on whether the received version is
 * known.
 */
package com.ibm.mm.framework.rest.resource.exception;

import com.ibm.mm.framework.rest.exception.Helper;
import com.ibm.mm.framework.rest.exception.ResolutionException;

import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class NewerVersionException extends ResolutionException
{
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, " + ", " +
		"(C) 5724-U69 Copyright Acme Ltd. 2008" + 
		" - All Rights reserved. US Government Users" +
		" Restricted Rights - Use, duplication or disclosure restricted by" +
		" GSA ADP Schedule Contract with Acme Ltd.";
	
	private static final long serialVersionUID = 1L;
	
	private static final String messageKey3 = "PAGE_VERSION_TOO_NEW_3";
	
	private static final String messageKey1 = "PAGE_VERSION_TOO_NEW_1";
	
	/**
	 * Plain int parts; a received value of -1 stands for unknown, as getTitle treats it.
	 */
	protected final int supportedMajorVersion;
	protected final int receivedMajorVersion;
	protected final int receivedMinorVersion;
	
	public NewerVersionException(int supportedMajorVersion, int receivedMajorVersion, int receivedMinorVersion)
	{
		this.supportedMajorVersion = supportedMajorVersion;
		this.receivedMajorVersion = receivedMajorVersion;
		this.receivedMinorVersion = receivedMinorVersion;
	}
	
	public int getSupportedMajorVersion()
	{
		return supportedMajorVersion;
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
		
		// A -1 in either received field marks the version unknown. For example, supported 2 with
		// received 3.1 fills the three-value message with 2, 3 and 1, while received -1.1 falls
		// back to the one-value message with just 2.
		if (receivedMajorVersion != -1 && receivedMinorVersion != -1)
			title = Helper.getTitle(messageKey3, new Object[]{String.valueOf(supportedMajorVersion),String.valueOf(receivedMajorVersion),String.valueOf(receivedMinorVersion)}, locale);
		else
			title = Helper.getTitle(messageKey1, new Object[]{String.valueOf(supportedMajorVersion)}, locale);
		
		return title;
	}

}
