package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.catalog.CatalogEntryNode;
import com.ibm.mm.framework.rest.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

/**
 * What the catalog feed is written from. A data source sets the request uri, the categories it
 * looked at and the page of entries it found; a sink handler sets no uri but the id of the node
 * its document created or changed, which the feed then answers.
 */
public class CatalogInputSource extends InputSource {

	private String uri;
	private String catalogId;
	private String category;
	private Locale locale;
	private HttpServletRequest request;
	private String rep;
	private int num;
	private int start;
	/** The number of entries a listing counted, or -1 when none was counted. */
	private int nodeCount;
	/** The number of categories counted for rep=full, or -1 when none were counted. */
	private int allNodesCount;
	private final List<CatalogCategoryNode> categories = new ArrayList<CatalogCategoryNode>();
	private final List<CatalogEntryNode> catalogNodes = new ArrayList<CatalogEntryNode>();

	public CatalogInputSource() {
		reset();
	}

	/**
	 * Clears every member; the locale becomes the default one.
	 */
	public void reset() {
		uri = null;
		catalogId = null;
		category = null;
		locale = Constants.DEFAULT_LOCALE;
		request = null;
		rep = null;
		num = 0;
		start = 0;
		nodeCount = -1;
		allNodesCount = -1;
		categories.clear();
		catalogNodes.clear();
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Takes a locale written as a language tag (fr-FR) or in Java form (fr_FR).
	 */
	public void setLocale(String locale) {
		this.locale = Locale.forLanguageTag(locale.replace('_', '-'));
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getRep() {
		return rep;
	}

	public void setRep(String rep) {
		this.rep = rep;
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

	public int getNodeCount() {
		return nodeCount;
	}

	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	public int getAllNodesCount() {
		return allNodesCount;
	}

	public void setAllNodesCount(int allNodesCount) {
		this.allNodesCount = allNodesCount;
	}

	public List<CatalogCategoryNode> getCategories() {
		return categories;
	}

	public void addCategory(CatalogCategoryNode node) {
		categories.add(node);
	}

	/**
	 * Replaces the categories with those of the list model.
	 */
	public void setCategories(ListModel nodes) {
		categories.clear();
		for (Iterator<?> it = nodes.iterator(); it.hasNext();) {
			categories.add((CatalogCategoryNode) it.next());
		}
	}

	public List<CatalogEntryNode> getCatalogNodes() {
		return catalogNodes;
	}

	public void addCatalogNode(CatalogEntryNode node) {
		catalogNodes.add(node);
	}

	public void setCatalogNodes(List<CatalogEntryNode> nodes) {
		catalogNodes.clear();
		catalogNodes.addAll(nodes);
	}
}
