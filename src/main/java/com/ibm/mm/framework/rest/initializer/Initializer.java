/*
 * Callback contract that InitializerManager invokes on every registered plug-in, as two
 * start-and-end pairs; only the request-start call receives the servlet request.
 */
package com.ibm.mm.framework.rest.initializer;

import javax.servlet.http.HttpServletRequest;

public interface Initializer {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public void doInit();

    public void doTerm();

    public void doInitRequest(HttpServletRequest request);

    /**
     * Receives no request, so any per-request state must be kept by the implementation from
     * doInitRequest.
     */
    public void doTermRequest();
}
