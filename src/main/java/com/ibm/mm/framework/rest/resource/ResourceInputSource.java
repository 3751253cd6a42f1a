/*
 * SAX input source that carries per-request state for feed generation: the servlet request, a
 * resource id and an ordered list of XML data sources. ResourceModelFeed.parse reads all three, so
 * they must be set before parsing.
 */
package com.ibm.mm.framework.rest.resource;

import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.framework.rest.Context;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

public class ResourceInputSource extends InputSource
{
    private static final String COPYRIGHT=
    "Licensed Materials - Property of IBM, " +
    ", " +
    "(C) 5724-U69 " +
    "Copyright IBM Corp. " +
    "2008 " +
    "" +
    "- All Rights reserved. " +
    "" +
    "US Government Users Restricted Rights " +
    "- Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule " +
    "Contract with IBM Corp.";

    private HttpServletRequest _request = null;
    private String _id = null;
    /**
     * Sources stay in insertion order, and ResourceModelFeed emits each source's entries in that
     * order.
     */
    private LinkedList<AbstractXmlDataSource> _xmlDataSources = new LinkedList<AbstractXmlDataSource>();

	/**
	 * Does nothing; the request, id and data sources keep their values.
	 */
	public void reset(Context context)
	{
	}

	public void setHttpRequest(HttpServletRequest request) {
		_request = request;
	}

	public HttpServletRequest getHttpRequest() {
		return _request;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getId() {
		return _id;
	}

	public void addXmlDataSource(AbstractXmlDataSource dataSource) {
		_xmlDataSources.add(dataSource);
	}

	public Iterator<AbstractXmlDataSource> getXmlDataSourceIterator() {
		return _xmlDataSources.iterator();
	}
}
