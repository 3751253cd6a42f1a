/*
 * Carries the request state that CommunityModelFeed reads when it writes a community Atom feed:
 * the servlet request, a single community or a list of community nodes, paging bounds, a
 * collection flag and an output mode. Because it extends the SAX InputSource, it can be passed to
 * XMLReader.parse. reset returns every field to the default it has at construction.
 */
package com.ibm.mm.framework.rest.community;

import com.ibm.mashups.community.Community;
import com.ibm.mashups.model.CommunityModel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

public class CommunityInputSource extends InputSource {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";

	protected List<Community> _nodes 	  					= null;
	protected Community       _community    				= null;
	protected CommunityModel  _communityModel         		= null;
	/**
	 * The default page size Integer.MAX_VALUE means no limit. CommunityModelFeed widens start+num
	 * to long, so this default does not overflow.
	 */
	protected int             num   						= Integer.MAX_VALUE; 
	protected int			  start 						= 0;
	protected HttpServletRequest _servletRequest  			= null;
	protected String             _uri	                  	= null;
	protected boolean            isCollection               = false;
	/**
	 * The value full makes CommunityModelFeed add participant elements to each entry. Any other
	 * value, or null, leaves them out.
	 */
	protected String             mode                       = null;
	/**
	 * Restores the same defaults as the field initializers, so the two must be kept in step when a
	 * field is added.
	 */
	public void reset() {

		_servletRequest 	= null;
		_uri				= null;
		_community 			= null;
		_communityModel  	= null;
		num   				= Integer.MAX_VALUE;
		start 				= 0; 
		isCollection            = false;
		_nodes 		  		    = null;
		mode                    = null;
		
	}

	/**
	 * The list is created lazily, so getCommunityNodes returns null until the first node is added
	 * and again after reset. Callers must handle null.
	 */
	public void addCommunityNode( Community community ) {
		if( _nodes == null ) {
			_nodes = new ArrayList<Community>();
		}
		_nodes.add( community );
	}
	
	public List<Community> getCommunityNodes() {
		return _nodes;
	}
	
	public void setCommunity(Community community) {
		this._community = community;
	}
	
	public Community getCommunity() {
		return this._community;
	}

	public void setCommunityModel(CommunityModel aCommunityModel) {
		this._communityModel = aCommunityModel;
	}
	
	public CommunityModel getCommunityModel() {
		return this._communityModel;
	}
	
	public void setRequest(HttpServletRequest servletRequest) {
		this._servletRequest = servletRequest;
	}
	
	public HttpServletRequest getRequest() {
		return this._servletRequest;
	}
	
	public void setUri(String uri) {
		this._uri = uri;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public void setNum(int num) {
		this.num = num;
	}


	public int getStart() {
		return this.start;
	}

	public int getNum() {
		return this.num;
	}

	/**
	 * @return the isCollection
	 */
	public boolean isCollection() {
		return isCollection;
	}

	/**
	 * @param isCollection the isCollection to set
	 */
	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	
}
