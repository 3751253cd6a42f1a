package com.ibm.mm.framework.rest.servlet;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A wrapper for HttpServletRequest that is used in the REST Framework.
 * 
 */
public class RESTRequestWrapper extends HttpServletRequestWrapper
{
    private static final String LOGGING_RESOURCE_BUNDLE = "com.ibm.mm.framework.rest.resources.Messages";
    private static final LogMgr logger = 
        Log.get(LOGGING_RESOURCE_BUNDLE, RESTRequestWrapper.class);

    private static String REQUEST_METHOD_POST = "POST";    
    private static String REQUEST_METHOD_PUT = "PUT";    
    private static String REQUEST_METHOD_DELETE = "DELETE";
    private static final String POST_ACTION_HEADER = "X-Method-Override";
    private HttpServletRequest originalRequest;
    private String reqMethod;
    
    /**
     * @param request  the HttpServletRequest to wrap
     */
    public RESTRequestWrapper(final HttpServletRequest request)
    {
        super(request);
        originalRequest = request;
    }

    /**
     * In the REST Framework, if the actual method is POST and the X-Method-Override
     * HTTP header is present, the header selects PUT or DELETE; any other header value yields POST.
     * 
     * @return  the method to use for this request
     */
    public String getMethod() 
    {
        boolean traceDebugEnabled = logger.isTraceDebugEnabled();
        // The result is cached on the first call, so the header is read only once. If the wrapped
        // request returns a null method, nothing is cached and the lookup repeats on each call.
        if (reqMethod == null) {
            reqMethod = originalRequest.getMethod();
            String newMethod = null;

            // Only a POST can be overridden. Any other method carrying the header is returned
            // unchanged, in its original case.
            if (reqMethod != null && REQUEST_METHOD_POST.equalsIgnoreCase(reqMethod)) {

            	if(originalRequest.getHeader(POST_ACTION_HEADER) != null) {
                	newMethod = originalRequest.getHeader(POST_ACTION_HEADER);
               		if(traceDebugEnabled) {
            			logger.traceDebug("getMethod", "New request method due to " + POST_ACTION_HEADER + " header: " + newMethod);
            		}
                }

            	if(newMethod != null) {
                	// Matching ignores case, and the result is normalized, so a header value "put"
                	// yields "PUT". An empty or unknown value yields "POST".
                	if(REQUEST_METHOD_PUT.equalsIgnoreCase(newMethod)) {
                		reqMethod = REQUEST_METHOD_PUT;
            		} else if (REQUEST_METHOD_DELETE.equalsIgnoreCase(newMethod)) {
            			reqMethod = REQUEST_METHOD_DELETE;
                    } else {
                        // anything other than PUT or DELETE is treated as POST
                    	reqMethod = REQUEST_METHOD_POST;
                    }
                }
            }
        }
        
        // The exit trace is written on every call, including cached ones.
        if (logger.isTraceEntryExitEnabled()) {
            logger.traceExit("getMethod", reqMethod);
        }
        return reqMethod;    
    } // end getMethod

}
