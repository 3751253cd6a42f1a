package com.ibm.mm.framework.rest.servlet;

import com.ibm.mashups.Localized;
import com.ibm.mashups.LocalizedStatus;
import com.ibm.mashups.rest.ByteDataSink;
import com.ibm.mashups.rest.ByteDataSource;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Activator;
import com.ibm.mm.framework.rest.ContextImpl;
import com.ibm.mm.framework.rest.DataConverter;
import com.ibm.mm.framework.rest.DataConverterImpl;
import com.ibm.mm.framework.rest.TimeUtils;
import com.ibm.mm.framework.rest.exception.AddressedRestServiceMissingException;
import com.ibm.mm.framework.rest.exception.ExceptionHelper;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.exception.MalformedUrlException;
import com.ibm.mm.framework.rest.exception.NoURIInRequestException;
import com.ibm.mm.framework.rest.exception.NotAuthorizedException;
import com.ibm.mm.framework.rest.services.RESTService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Default submission servlet.
 * 
 */
public class ControllerServlet extends HttpServlet implements HTTPConstants {
    
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, , " +  //$NON-NLS-1$
															"(C) 5724-U69 Copyright Acme Inc. 2008 - " +  //$NON-NLS-1$
															"All Rights reserved. US Government Users Restricted Rights - " +  //$NON-NLS-1$
															"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc."; //$NON-NLS-1$
	/**
	 * Starts false. A localized exception is logged only while info logging is enabled. The flag
	 * then records whether info was enabled when the last one was logged.
	 */
	private boolean bFirstLog;
	
	private static final long serialVersionUID = 9189093415000421485L;
	
	/**
	 * Shared converter that turns service sources and sinks into byte-level ones before content is
	 * written or read.
	 */
	private final DataConverter dataConverter = DataConverterImpl.SINGLETON;
	private static final String LOGGING_RESOURCE_BUNDLE = "com.ibm.mm.framework.rest.resources.Messages";
	private static final LogMgr logger = Log.get(LOGGING_RESOURCE_BUNDLE, ControllerServlet.class);

	@Override
	public void init() throws ServletException {
		super.init();
		// Framework initializers run once per servlet instance, and destroy() runs the matching
		// termination.
		Activator.getInitializerManager().doInit();
	}

	@Override
	public void destroy() {
		super.destroy();
		Activator.getInitializerManager().doTerm();
	}

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
	throws ServletException, IOException {
		try {
			// doInitRequest sits inside the try, so doTermRequest runs even if initialization or
			// handling throws. _doGet reports its own failures, so only what sendError rethrows
			// leaves here.
			Activator.getInitializerManager().doInitRequest(request); 
			_doGet(request, response);
		} finally {
			Activator.getInitializerManager().doTermRequest();
		}
	}
			
	protected void _doGet(final HttpServletRequest request, final HttpServletResponse response)
	throws ServletException, IOException {
		// The resource is addressed by the "uri" parameter, not the request path. Its scheme
		// selects the RESTService.
		final String uriString = request.getParameter("uri");
	
		try {
			// check URI is included in request
			if (uriString == null) {
				if (logger.isErrorEnabled()) {
					logger.error("_doGet",  "NO_URI_IN_REQUEST_ERROR_0");
				}
				throw new NoURIInRequestException();
			}
			
			// get the DataSource
			final URI uri = new URI(uriString);
			// Authorization is checked before the source is created, so an anonymous request to a
			// non-public scheme never reaches the service.
			if (request.getUserPrincipal() == null && isServicePublicAvailable(uri) == false) {
				// User not logged in...
				if (logger.isErrorEnabled()) {
					logger.error("_doGet",  "USER_NOT_AUTHORIZED_ERROR_1", new Object[] { "Anonymous" });
				}
				throw new NotAuthorizedException();
			}
			final DataSource source = lookupDataSource(uri, request, response);
	
			if (source != null) {
				// If the service has already committed the response through its context, nothing
				// more is written here and the source is only disposed.
				if (!response.isCommitted()) {
					handleDownloadAndDispose(source, request, response);
				} else {
					source.dispose();
				}
			} else {
				if (logger.isErrorEnabled()) {
					logger.error("_doGet",  "ADDRESSED_REST_SERVICE_MISSING_ERROR_1", new Object[] { uriString });
				}
				throw new AddressedRestServiceMissingException(uriString);
			}
		} catch (Throwable e) {
			// Every failure goes through sendError, including URISyntaxException from a malformed
			// parameter and runtime exceptions.
			sendError(request, response, e);
		}
	}

	/**
	 * Deletes a resource.
	 */
	@Override
	protected void doDelete(final HttpServletRequest request,
							final HttpServletResponse response) throws ServletException, IOException {
        try {
			Activator.getInitializerManager().doInitRequest(request);
			// DELETE uses the upload path. A source returned by the sink is echoed back with
			// status 200.
			handleUpload(request, response, SC_DELETED);
		} catch (Throwable e) {
			sendError(request, response, e);
		} finally {
			Activator.getInitializerManager().doTermRequest();
		}
	}

	/**
	 * Creates a new resource 
	 */
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		try {
			Activator.getInitializerManager().doInitRequest(request); 
			handleUpload(request, response, SC_CREATED);
		} catch (Throwable e) {
			sendError(request, response, e);
		} finally {
			Activator.getInitializerManager().doTermRequest();
		}

	}

	/**
	 * Updates an existing resource.
	 */
	@Override
	protected void doPut(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		try {
			Activator.getInitializerManager().doInitRequest(request);
			// Take upload request...
			handleUpload(request, response, SC_UPDATED);
		} catch (Throwable e) {
			sendError(request, response, e);
		} finally {
			Activator.getInitializerManager().doTermRequest();
		}
	}
	
	/**
	 * Precondition: e is a LocalizedStatus that also implements Localized, or the cast throws
	 * ClassCastException. The error is sent before any logging.
	 */
	private void handleLocalizedException(final HttpServletRequest request, 
												final HttpServletResponse response, 
												final Throwable e) throws IOException {
		// Send error...
		ExceptionHelper.sendError(request, response, e);
		// log exceptions
		final boolean infoEnabled = logger.isInfoEnabled();
		if (bFirstLog || infoEnabled) {
			logException(request, response, (Localized) e, e);
			bFirstLog = infoEnabled;
		}
	
	}

    /**
	 * Handle the given error by sending the plain string representation of the
	 * exception localized.
	 * 
	 * @param request The servlet request for the current service request.
	 * @param response The servlet response for the current service request.
	 * @param t A throwable to send back through the HTTP response.
	 * @throws IOException In case of error while sending the error.
	 */
	protected void sendError(final HttpServletRequest request, 
							 final HttpServletResponse response, 
							 final Throwable t) throws IOException, ServletException {
		
		// Only the first LocalizedStatus found is sent to the client: the throwable itself, or
		// else its nearest cause.
		if ( t instanceof LocalizedStatus ) {
			handleLocalizedException(request, response, t);
			return;
		}
		
		// if we were passed a checked exception, try to unwrap it to see if we can get
		// a more appropriate exception to send back
		
		Throwable actualException;
		// attempt to get to the origin exception
		for (actualException = t.getCause(); actualException != null; actualException = actualException
				.getCause()) {
			// to be able to localize pass the LocalizedException down to
			// the caller
			if (actualException instanceof LocalizedStatus) {
				handleLocalizedException(request, response, actualException);
				return;
			
			} 
		} 
		// If the exception is IO or Servlet then throw back without processing...
		if (t instanceof IOException) {
			// An IOException or ServletException with no localized cause reaches the container
			// unchanged. Anything else is wrapped in a LocalizedIOException.
			throw (IOException) t;
		} else if (t instanceof ServletException) {
			throw (ServletException) t;
		}
		// If we get to this point the exception is neither IO or Servlet and we have no way of 
		// getting more information about the underlying cause so append a new IOException with extra information...
		throw new LocalizedIOException(new Exception(t));
	}

	/**
     * @see com.ibm.mm.framework.rest.servlet.ControllerServlet#sendError(HttpServletRequest, HttpServletResponse, Throwable)
     */
    protected void sendError(final ServletRequest request, 
    						 final ServletResponse response, 
    						 final Throwable t) throws IOException, ServletException {
    	// Precondition: both arguments are HTTP types, otherwise ClassCastException.
    	sendError((HttpServletRequest) request, (HttpServletResponse) response, t); 
    }

	/**
	 * Logs a short info message about a checked exception, without its trace, when info logging is enabled.
	 */
	private void logException(final HttpServletRequest request, 
			  				  final HttpServletResponse response, 
			  				  final Localized localized,
			                  final Throwable e) {
		
		if (logger.isInfoEnabled()) {
			logger.info("logException",
					"A checked exception of type [{0}] occurred during the resolution process, do not log the exception trace to avoid log file spamming. Enable trace logging for [{1}=all] to log the exceptions. The exception message was: [{2}]", 
					new Object[] {e.getClass().getName(), ExceptionHelper.class.getName(), e.getLocalizedMessage()});
		}
	}

	/**
	 * The byte source is disposed whether writing succeeds or throws, so callers must not reuse
	 * the source afterwards.
	 */
	protected void handleDownloadAndDispose(final DataSource source, 
											final HttpServletRequest request, 
											final HttpServletResponse response) throws IOException {
		// Convert
		final ByteDataSource byteSource = dataConverter.convert(source);
		//  Sanity
		assert byteSource != null;
		//  Return
		try {
			handleDownload(byteSource, request, response);
		} finally {
			byteSource.dispose();
		}
	}
	
	protected void handleDownload(final ByteDataSource source, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		// Headers are set before the body because writing can commit the response. They are also
		// sent with a 304 answer.
		handleDataSourceHeaders(source, request, response);
		if (isResourceModified(source, request)) {
			// Write the content
			source.write(response.getOutputStream());
		} else {
			if (logger.isInfoEnabled()) {
				logger.info("handleDownload", "RESOURCE_NOT_MODIFIED_INFO_0");
			}
			// A not-modified answer carries no body.
			response.setStatus(SC_NOT_MODIFIED);
		}
	}

	protected void handleUpload(final HttpServletRequest request, 
								final HttpServletResponse response, 
								final int status) throws ServletException, IOException {
	
		// This path is shared by POST, PUT and DELETE. Only the status passed in differs.
		final String uriString = request.getParameter("uri");
	
		try {
			// check URI is included in request
			if (uriString == null) {
				if (logger.isErrorEnabled()) {
					logger.error("handleUpload", "NO_URI_IN_REQUEST_ERROR_0");
				}
				throw new NoURIInRequestException();
			}
			final URI uri = new URI(uriString);
			// The request body stream is taken before the sink lookup. Subclasses may override
			// getInputStream to decode it.
			final InputStream inputStream = getInputStream(request, response);
			
			// Authorization is checked before the sink is created, because creating it may already
			// change the model (a DELETE is carried out when the sink is reset).
			if (request.getUserPrincipal() == null && isServicePublicAvailable(uri) == false) {
				// User not logged in...
				if (logger.isErrorEnabled()) {
					logger.error("handleUpload",  "USER_NOT_AUTHORIZED_ERROR_1", new Object[] { "Anonymous" });
				}
				throw new NotAuthorizedException();
			}
			// get the DataSink
			final DataSink sink = lookupDataSink(uri, request, response);
			
			if (sink == null) {
				if (logger.isErrorEnabled()) {
					logger.error("handleUpload", "ADDRESSED_REST_SERVICE_MISSING_ERROR_1", new Object[] { uriString });
				}
				throw new AddressedRestServiceMissingException(uriString);
			}
				
			final ByteDataSink byteSink = dataConverter.convert(sink);
			
			assert byteSink != null;
			try {
				// read the uploaded content into a DataSource and send it back
				final DataSource source = byteSink.read(inputStream, getMimeType(request, response));
				if (source != null) {
					// The status must be set before the body is written. If read returns null, no
					// status or content is set here.
					response.setStatus(status);
					handleDownloadAndDispose(source, request, response);
				}
			} finally {
				// The sink is disposed after the echoed source, even when reading or writing
				// throws.
				byteSink.dispose();
			}
		} catch (URISyntaxException e) {
			// Only these three types are caught here. Other exceptions reach the caller's catch
			// and its sendError.
			throw new ServletException(e);
		} catch (IOException ioe) {
			sendError(request, response, ioe);
		} catch (MalformedUrlException me) {
			sendError(request, response, me);
		}
	}

	/**
	 * Returns the data source to be used for a request.
	 * 
	 * @param uri The URI to process.
	 * @param request The servlet request.
	 * @param response The servlet response.
	 * @return The data source, or <code>null</code> if no service handles the URI's scheme.
	 * @throws IOException If the data source could not be created.
	 */
	protected DataSource lookupDataSource(final URI uri, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		final RESTService service = lookupRESTService(uri);
		if (service != null) {
			return service.newSource(new ContextImpl(request, response));
		} else {
			return null;
		}
	}
	
	/**
	 * Returns whether the service for the URI's scheme may be accessed without authentication.
	 */
	protected boolean isServicePublicAvailable(final URI uri) {
		// A relative URI has a null scheme, which is passed on unchanged.
		return Activator.isServicePublicAvailable(uri.getScheme());
	}

	/**
	 * Returns the data sink to be used for a request.
	 * 
	 * @param uri The URI to process.
	 * @param request The servlet request.
	 * @param response The servlet response.
	 * @return The data sink, or <code>null</code> if no service handles the URI's scheme.
	 * @throws IOException If the data sink could not be created.
	 */
	protected DataSink lookupDataSink(final URI uri, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		final RESTService service = lookupRESTService(uri);
		if (service != null) {
			return service.newSink(new ContextImpl(request, response));
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("lookupDataSink", "REST_SERVICE_NOT_FOUND_WARNING_1", new Object[] {uri});
			}
			return null;
		}
	}
	
	protected RESTService lookupRESTService(final URI uri) {
		// Services are resolved by URI scheme only. The rest of the URI is left to the service.
		return Activator.getRestServiceFromScheme(uri.getScheme());
	}

	/**
	 * Handles headers of a data source.
	 * 
	 * @param source The data source.
	 * @param request The servlet request.
	 * @param response The servlet response.
	 * @throws IOException In case of error writing headers.
	 */
	protected void handleDataSourceHeaders(final DataSource source, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
		response.setContentType(source.getContentType());

		final Date expiration = source.getExpiration();
		if (expiration != null) {
			// Set the expiration date and the date, too.
			response.setDateHeader(HTTP_EXPIRES_HEADER, expiration.getTime());
			final long currentTimeMillis = System.currentTimeMillis();
			response.setDateHeader(HTTP_DATE_HEADER, currentTimeMillis);

			// Seconds until expiration, rounded to nearest by adding 500 ms before integer
			// division. 10,000 ms ahead gives 10 and 1,499 ms gives 1. An expiration 2,000 ms in
			// the past gives -1.
			final long maxAge = (expiration.getTime() - currentTimeMillis + DATE_EPSILON) / MILLISECONDS_PER_SECOND;

			// Construct the cache-control header for the expiration header.
			final StringBuilder buff = new StringBuilder();
			// A logged-in user with no source directive gets private. Any source directive takes
			// precedence, otherwise public is used. max-age is always appended, e.g. "private,
			// max-age=10".
			if (isUserLoggedIn(request) && source.getCacheDirective() == null) {
				// a logged-in user gets a private representation by default
				buff.append(CACHE_CONTROL_PRIVATE);
			} else
				if (source.getCacheDirective() != null){
					buff.append(source.getCacheDirective());
				} else{
					// otherwise public representation
					buff.append(CACHE_CONTROL_PUBLIC);
				}
			buff.append(", ");
			buff.append(CACHE_CONTROL_MAX_AGE);
			buff.append("=");
			buff.append(maxAge);
			response.setHeader(HTTP_CACHE_CONTROL_HEADER, buff.toString());

		} else {
			// Set cache-control header to "no-cache" since the source
			// has no expiration.
			response.setHeader(HTTP_CACHE_CONTROL_HEADER, "no-cache");
		}

		// Handle last-modified timestamp of the source
		final Date lastModified = source.getLastModified();
		// Without a last-modified date, conditional GETs always receive the full body.
		if (lastModified != null) {

			response.setDateHeader(HTTP_LAST_MODIFIED_HEADER, lastModified.getTime());
		}
	}

	/**
	 * Returns whether the request has an authenticated user.
	 */
	protected boolean isUserLoggedIn(final HttpServletRequest request) throws IOException {
		if (request.getUserPrincipal() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Utility method to determine whether a requested source has been modified
	 * or not.
	 * 
	 * @param source The requested data source.
	 * @param request The servlet request.
	 * @return true if the resource has been modified since the modification date
	 *         specified in the header or if no valid modification date was specified
	 *         in the request; false otherwise.
	 */
	protected boolean isResourceModified(final DataSource source, final HttpServletRequest request) {
		boolean whetherModified = true;
		try {
			// getDateHeader returns -1 when the header is absent and throws
			// IllegalArgumentException when it cannot be parsed. Both leave the result true.
			final long d = request.getDateHeader(HTTP_IF_MODIFIED_SINCE_HEADER);
			// if the "If-Modified-Since" header is valid...
			if (d >= 0) {
				final Date lastModified = source.getLastModified();
				// A source with no last-modified date is always treated as modified.
				if (lastModified != null) {
					// Accept an error of up to 500 milliseconds, since http dates
					// have much less than millisecond resolution.
					whetherModified = TimeUtils.compare(TimeUtils.normalizeTime(lastModified.getTime()), TimeUtils
							.normalizeTime(d), DATE_EPSILON) > 0;
				}
			}
		} catch (final IllegalArgumentException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("isResourceModified", "INVALID_MODIFICATION_DATE_WARNING_0");
			}
		}
		return whetherModified;
	}
	
	/**
	 * Returns the input stream for a request. This implementation just
	 * returns the request input stream; subclasses can perform more complex
	 * actions such as decoding the stream.
	 * 
	 * @param req The servlet request.
	 * @param resp The servlet response.
	 * @return The input stream.
	 * @throws IOException If an input stream could not be determined.
	 */
	protected InputStream getInputStream(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
		return req.getInputStream();
	}

	protected String getMimeType(final HttpServletRequest req, final HttpServletResponse resp) {
		// Null when the request has no known content type. It is passed to the sink as is.
		return req.getContentType();
	}

}
