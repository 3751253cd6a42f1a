package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.Localized;
import com.ibm.mashups.LocalizedStatus;

import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

/**
 * A SAXException that carries an HTTP status and a localized title, so it can be reported like the
 * other REST errors.
 */
public class LocalizedSAXException
  extends SAXException
  implements LocalizedStatus
{
//******************************************************************************
//* C o n s t a n t s
//******************************************************************************
  private static final long serialVersionUID = 1L;

  /**
   * Every LocalizedStatus method is answered by this delegate; the exception itself holds no
   * status or text.
   */
  protected final LocalizedStatus delegate;
  /**
   * Status used by the constructors that take no explicit status.
   */
  protected static final int SC_DEFAULT = HttpServletResponse.SC_BAD_REQUEST;
//******************************************************************************
//* C o n s t r u c t o r s   /   p r o p e r t i e s   /   i n i t
//******************************************************************************
  
  /**
   * Create a new localized SAXException by using the localized key of the passed
   * <code>localized</code> parameter resolving to the default status code
   * <code>400</code>.
   * 
   * @param localized
   *          An localized object enriching this exception with
   *          localization and description information.
   * 
   * @param throwable
   *          The throwable which is the reason for the failure in this exception
   */
  public LocalizedSAXException( final Localized localized, final Throwable throwable )
  {
    this( localized, SC_DEFAULT, throwable );
  }
  
  /**
   * Create a new localized SAXException by using the localized key of the passed
   * <code>localized</code> parameter resolving to the passed HTTP status code
   * <code>status</code>.
   * 
   * @param localized
   *          An localized object enriching this exception with
   *          localization and description information.
   * 
   * @param status
   *          The HTTP status code
   * 
   * @param throwable
   *          The throwable which is the reason for the failure in this exception
   */
  public LocalizedSAXException( final Localized localized, final int status, final Throwable throwable )
  {
    this( ResolutionProxyException.getLocalizedStatus( localized, status ), throwable );
  }
  
  
  /**
   * The localization is derived from throwable by ResolutionProxyException, with status 400.
   */
  public LocalizedSAXException( final Throwable throwable )
  {
    this( SC_DEFAULT, throwable );
  }
  
  public LocalizedSAXException( final int status, final Throwable throwable )
  {
    this( ResolutionProxyException.getLocalized( throwable ), status, throwable );
  }
  
  public LocalizedSAXException( final LocalizedStatus localizedStatus, final Throwable throwable )
  {
    // throwable must not be null: its message is read first, so null fails here with
    // NullPointerException.
    super( throwable.getMessage() );

    this.delegate = localizedStatus;
    
    // Links throwable as the standard cause only when no cause has been set yet.
    Helper.assertCause( this, throwable );
  }
  
  
//******************************************************************************
//* M e t h o d s
//******************************************************************************

  @Override
  public String getDescription( final Locale locale )
  {
    return delegate.getDescription( locale );
  }
  
  
  @Override
  public Collection<Locale> getLocales()
  {
    return delegate.getLocales();
  }
  
  
  @Override
  public int getStatus()
  {
    return delegate.getStatus();
  }
  
  
  @Override
  public String getTitle( final Locale locale )
  {
    return delegate.getTitle( locale );
  }
}
