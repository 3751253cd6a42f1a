/*
 * IOException that also acts as a LocalizedStatus by forwarding status, title, description and
 * locales to a delegate. Every constructor chains to the LocalizedStatus one: when only a cause is
 * given, ResolutionProxyException derives the Localized from it, and the status defaults to 400.
 * The message text is the delegate's title in the JVM default locale.
 */
package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.Localized;
import com.ibm.mashups.LocalizedStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public class LocalizedIOException extends IOException implements LocalizedStatus
{
	/**
	 * HTTP 400; ExceptionHelper also uses this value as its default when building a status for an
	 * arbitrary throwable.
	 */
	protected static final int SC_DEFAULT = HttpServletResponse.SC_BAD_REQUEST;

	private static final long serialVersionUID = 1L;

	private final LocalizedStatus delegate;
	
	/**
	 * Kept separately so getCause returns the passed exception directly.
	 */
	private final Exception cause;
	

	public LocalizedIOException( final Exception cause )
	{
		this( SC_DEFAULT, cause );
	}

	public LocalizedIOException( final int status, final Exception cause )
	{
		this( ResolutionProxyException.getLocalized( cause ), status, cause );
	}

	public LocalizedIOException( final Localized localized, final Exception cause )
	{
		this( localized, SC_DEFAULT, cause );
	}

	public LocalizedIOException( final Localized localized, final int status, final Exception cause )
	{
		this( ResolutionProxyException.getLocalizedStatus( localized, status ), cause );
	}

	public LocalizedIOException( final LocalizedStatus localizedStatus, final Exception cause )
	{
		super();

		this.delegate = localizedStatus;
		this.cause = cause;
		
		// Because getCause already returns the field set above, a non-null cause is seen as
		// present and initCause is skipped; a null cause makes assertCause do nothing.
		Helper.assertCause( this, cause );
	}

	@Override
	public Throwable getCause()
	{
		return cause;
	}

	public String getDescription( final Locale locale )
	{
		return delegate.getDescription( locale );
	}

	public Collection<Locale> getLocales()
	{
		return delegate.getLocales();
	}

	public String getLocalizedMessage()
	{
		// Uses the JVM default locale, so the message follows the server's locale rather than the
		// request's.
		return delegate.getTitle( Helper.getDefaultLocale() );
	}

	@Override
	public String getMessage()
	{
		// Makes getMessage, and so toString, show the delegate's default-locale title, since no
		// message is passed to the IOException constructor.
		return getLocalizedMessage();
	}

	public int getStatus()
	{
		return delegate.getStatus();
	}

	public String getTitle( final Locale locale )
	{
		return delegate.getTitle( locale );
	}
}
