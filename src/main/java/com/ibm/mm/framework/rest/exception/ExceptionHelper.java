package com.ibm.mm.framework.rest.exception;

import com.ibm.mashups.LocalizedStatus;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exception handling helper.
 */
public abstract class ExceptionHelper
{
//******************************************************************************
//* F i e l d s
//******************************************************************************
  protected static final LogMgr LOGGER = Log.get( ExceptionHelper.class );
//******************************************************************************
//* C o n s t r u c t o r s   /   p r o p e r t i e s   /   i n i t
//******************************************************************************

  private ExceptionHelper()
  {

  }
//******************************************************************************
//* Methods
//******************************************************************************

  
  /**
   * Returns the localized status of a throwable, using status code 400 (Bad Request)
   * as the default.
   * 
   * @param throwable
   *          The throwable from which the localized status information is retrieved
   * @return The appropriate {@link LocalizedStatus} for the given throwable.
   */
  public static LocalizedStatus getLocalizedStatus( final Throwable throwable )
  {
    // Throwables carrying no status of their own fall back to 400 Bad Request.
    return ResolutionException.getLocalizedStatus( ResolutionException.getLocalized( throwable ), LocalizedIOException.SC_DEFAULT );
  }
  

  /**
   * Sends the status and localized title of the exception as the HTTP error. If the response is
   * already committed, nothing is sent and the exception is only traced.
   */
  public static void sendError( final HttpServletRequest request, final HttpServletResponse response, final Throwable exception ) throws IOException
  {
    // Read once so that entry, debug and exit tracing of one call stay consistent.
    final boolean trace = LOGGER.isTraceDebugEnabled();
    
    if( trace )
    {
      LOGGER.traceEntry( "sendError", new Object[] { request, response, exception } );
      LOGGER.traceDebug( "sendError", "exception", exception );
    }
    
    // Calling sendError on a committed response would throw IllegalStateException.
    if( response.isCommitted() )
    {
      // Response already committed, don't send an error message
      if( trace )
      {
        LOGGER.traceDebug( "sendError", "response already committed, don't send an error message" );
      }
    }
    else
    {
      // Send error message
      final LocalizedStatus localizedStatus = getLocalizedStatus( exception );
      
      // The title is localized for the locale of the client request, not the server default.
      response.sendError( localizedStatus.getStatus(), localizedStatus.getTitle( request.getLocale() ) );
    }
    
    if( trace )
    {
      LOGGER.traceExit( "sendError" );
    }
  }
}
