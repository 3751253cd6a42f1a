package com.ibm.mm.framework.rest.services;

import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;

import java.io.IOException;

/**
 * A service addressed by a URI scheme that supplies a {@link DataSource} for downloads
 * and a {@link DataSink} for uploads.
 */
public interface RESTService {
	
	/**
	 * Implementations are picked by the scheme of the request's "uri" parameter. A null source or
	 * sink from either method is reported by the controller servlet as a missing addressed
	 * service.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme, , " +  //$NON-NLS-1$
			"(C) 5724-U69 Copyright Acme Inc. 2008 - " +  //$NON-NLS-1$
			"All Rights reserved. US Government Users Restricted Rights - " +  //$NON-NLS-1$
			"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Inc."; //$NON-NLS-1$
	
	/**
	 * Method for downloading content
	 */
	public DataSource newSource(Context context) throws IOException;

	/**
	 * Method for uploading new content
	 */
	public DataSink newSink(Context context) throws IOException;
	
}
