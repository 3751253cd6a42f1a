package com.ibm.mm.framework.rest.catalog.category;

import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mm.framework.rest.Constants;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

/**
 * The input source is a container for the information that later on will be
 * translated into the ATOM XML. This input source is used to get all information
 * needed to construct a tree of categories.
 */
public class CatalogCategoryInputSource extends InputSource {

	// Copyright statement
	@SuppressWarnings("unused")
	private final static String COPYRIGHT =
	    "Licensed Materials - Property of Northwind, " +
	    "" + ", (C) 5724-U69 Copyright Northwind 2008 " +
	    "- All Rights reserved. US Government Users Restricted Rights " +
	    "- Use, duplication or disclosure restricted by GSA ADP " +
	    "Schedule Contract with Northwind.";

	 /**
	  * Full list of nodes for the request. The feed walks all of it and writes only the page
	  * chosen by start and num. It must be set before the feed is parsed, because reset leaves it
	  * null.
	  */
	 protected List<CatalogCategoryNode> nodes;
	 protected String uri = null;
	 protected String rep = null;
	 protected Locale locale = null;
	 protected int nodeCount = 0;
	 /**
	  * Page size. 0 means no limit, so every node from start onward is written.
	  */
	 protected int num = 0;
	 /**
	  * Zero-based index, in the full node list, of the first node to write.
	  */
	 protected int start = 0;
	 protected HttpServletRequest request; 	

	/**
	 * Resets all of the members to the default values.
	 */
	public void reset() {
		 this.nodes = null;
		 this.request = null;
		 this.uri = null;  
		 this.rep = null;  
		 // Reset restores the default locale rather than null, so a reused source keeps a usable
		 // locale until the request's locale is set.
		 this.locale = Constants.DEFAULT_LOCALE;
		 this.nodeCount = 0;
	     num = 0;
	     start = 0;
	}

	public List<CatalogCategoryNode> getNodes() {
		return nodes;
	}
	
	public void setNodes(List<CatalogCategoryNode> _nodes) {
		this.nodes = _nodes;
	}

	public String getUri() {
		return uri;
	}
	
	public void setUri(String _uri) {
		this.uri = _uri;
	}
	
	public String getRep() {
		return rep;
	}
	
	public void setRep(String _rep) {
		this.rep = _rep;
	}

	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale _locale) {
		this.locale = _locale;
	}
	
	public int getNodeCount() {
		return nodeCount;
	}
	
	public void setNodeCount(int _nodeCount) {
		this.nodeCount = _nodeCount;
	}
	
	public int getNum() {
		return num;
	}

	public void setNum(int _num) {
		this.num = _num;
	}
	
	public int getStart() {
		return start;
	}

	public void setStart(int _start) {
		this.start = _start;
	}	
	
	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest _request) {
		this.request = _request;
	}	
		
}
