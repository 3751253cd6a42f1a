/*
 * SAX InputSource subclass that carries the parameters of a navigation request rather than a byte
 * or character stream. It holds the nodes to render, a target node, the navigation model, the
 * servlet request, a representation mode, a uri, an mdname, and paging and depth values. Callers
 * fill it through setters and read it back through getters. reset returns every field to its
 * initial default so an instance can be reused, and setRep is the one setter that checks its
 * input.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.navigation.NavigationNode;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTInputException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

public class NavigationInputSource extends InputSource
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	protected List<NavigationNode> _nodes = null;
	protected HttpServletRequest _servletRequest = null;
	protected String _uri = null;
	protected String _rep = null;
	protected String _mdname = null;
	protected NavigationNode _targetNode = null;
	protected NavigationModel _navModel = null; 
	/**
	 * These defaults (num Integer.MAX_VALUE, start 0, levels 1, isCollection false) are repeated
	 * in reset, so a change in one place must be made in the other.
	 */
	protected int num = Integer.MAX_VALUE;
	protected int start = 0;
	protected boolean isCollection = false;
	protected int levels = 1;
	
	public void reset()
	{
		// Mirrors the field initializers; a field added to the class must also be cleared here, or
		// a reused instance keeps the previous request's value.
		_nodes = null;
		_servletRequest = null;
		_uri = null;
		_rep = null;
		_mdname = null;
		_targetNode = null;
		_navModel = null;
		num = Integer.MAX_VALUE;
		start = 0;
		isCollection = false;
		levels = 1;
	}
	
	public NavigationInputSource()
	{
		super();
	}

	public void addNavigationNode(NavigationNode node)
	{
		// The list is created lazily, so getNavigationNodes returns null until a node is added or
		// a list is set.
		if (_nodes == null) _nodes = new ArrayList<NavigationNode>();
		_nodes.add(node);
	}
	
	public void setNavigationNodes(List<NavigationNode> nodes)
	{
		// Keeps the caller's list itself, so later addNavigationNode calls append to that same
		// list object.
		_nodes = nodes;
	}

	public void setTargetNode(NavigationNode node)
	{
		_targetNode = node;
	}
	
	public void setRequest(HttpServletRequest request)
	{
		_servletRequest = request;		
	}
	
	public void setRep(String rep) throws NavigationRESTInputException
	{
		// Accepts full or compact in any letter case and stores the caller's spelling, so FULL is
		// kept as FULL; any other value throws and leaves _rep unchanged, and a null rep raises
		// NullPointerException.
		if (rep.equalsIgnoreCase("full") || rep.equalsIgnoreCase("compact"))
			_rep = rep;
		else
			throw new NavigationRESTInputException(INVALID_MODE_MSG);
	}
	
	public void setMdname(String mdname) throws NavigationRESTInputException
	{
		_mdname = mdname;
	}

	public void setUri(String uri) throws NavigationRESTInputException
	{
		_uri = uri;
	}

	public List<NavigationNode> getNavigationNodes()
	{
		return _nodes;
	}
	
	public HttpServletRequest getRequest()
	{
		return _servletRequest;
	}

	public String getRep()
	{
		return _rep;
	}
	
	public String getMdname()
	{
		return _mdname;
	}

	public NavigationNode getTargetNode()
	{
		return _targetNode;
	}

	public NavigationModel getNavigationModel()
	{
		return _navModel;
	}

	public void setNavModel(NavigationModel navModel)
	{
		_navModel = navModel;
	}
	
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
	
	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	private static final String INVALID_MODE_MSG = "Invalid representation mode input";
}
