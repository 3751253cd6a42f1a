/*
 * Builds the catalog feed as SAX events: parse reads the entries, ids and paging numbers from a
 * CatalogInputSource and drives one DefaultAtomContentHandler, whose output goes to this reader's
 * content handler. When the source has no uri but a catalog id, parse first looks that id up in
 * the catalog model. A matching category is handed to a CatalogCategoryModelFeed that writes to
 * the same content handler. Otherwise the first top-level category whose entry model holds the id
 * supplies the single entry and the feed id. writeEntry needs the category id to build each
 * entry's atom:id and links.
 */
package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.catalog.CatalogEntryNode;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.LocaleUtil;
import com.ibm.mm.framework.rest.catalog.category.CatalogCategoryInputSource;
import com.ibm.mm.framework.rest.catalog.category.CatalogCategoryModelFeed;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.Constants;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Emits the catalog entries of a CatalogInputSource as an Atom feed. Each entry carries a
 * model:catalog-entry content with its titles, descriptions and metadata, and links for its
 * definition, icon, content and preview: the elements CatalogSinkContentHandler reads, so an entry
 * can be sent back as it came. An input source without uri is a sink's answer: the feed then
 * holds the node whose id the handler set, a category as the category feed writes it.
 */
public class CatalogModelFeed extends XMLReaderBase {

	private static final String FEED_TITLE = "Catalog Entry Feed";
	private static final String NS_APP = "http://www.w3.org/2007/app";
	private static final String NS_MODEL = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements";
	private static final String NS_BASE = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base";
	private static final String ATOM_TYPE = "application/atom+xml";
	private static final String ID_PREFIX = "catalog:id:";
	private static final String COLLECTION_PREFIX = "catalog:collection@id:";
	/**
	 * The order matches the URL array built in writeEntry: definition, icon, content, preview.
	 */
	private static final String[] LINK_RELS = { "definition", "icon", "content", "preview" };

	/**
	 * This handler is created once and reused by each parse; parse points it at this reader's
	 * content handler every time.
	 */
	protected final DefaultAtomContentHandler atomHandler;
	private final CatalogCategoryModelFeed categoryFeed;

	public CatalogModelFeed(AtomXMLReaderFactory atomFactory) throws SAXException {
		atomHandler = atomFactory.createAtomContentHandler();
		categoryFeed = new CatalogCategoryModelFeed(atomFactory);
	}

	public void parse(InputSource input) throws SAXException, IOException {
		CatalogInputSource source = (CatalogInputSource) input;
		String feedId = source.getUri();
		String categoryId = source.getCatalogId();
		List<CatalogEntryNode> nodes = source.getCatalogNodes();
		if (feedId == null && source.getCatalogId() != null) {
			// This is the sink-answer path: the catalog model and an ObjectID are made for the id
			// that the sink handler set.
			CatalogCategoryModel model = ((CatalogCategoryModelProvider) Activator.getModelProvider("com.ibm.mashups.model.catalog")).getCatalogCategoryModel(source.getRequest(), null);
			ObjectID id = com.ibm.mm.framework.persistence.Activator.getIdentificationService().generateID(source.getCatalogId(), null);
			CatalogCategoryNode category = (CatalogCategoryNode) model.getLocator().findByID(id);
			if (category != null) {
				parseCategory(source, category);
				return;
			}
			// The id is not a category, so each top-level category's entries are searched; the
			// loop condition requires nodes to be empty, so it stops at the first hit. If no
			// category holds the id, nodes stays empty and feedId stays null.
			nodes = new ArrayList<CatalogEntryNode>();
			for (Iterator<?> it = model.getChildren(model.getRoot()).iterator(); it.hasNext() && nodes.isEmpty();) {
				category = (CatalogCategoryNode) it.next();
				CatalogEntryNode entry = (CatalogEntryNode) model.getCatalogEntryModel(category).getLocator().findByID(id);
				if (entry != null) {
					nodes.add(entry);
					categoryId = category.getObjectID().getIdentifier();
					// For example, entry e1 found in category c7 gives catalog:id:e1@id:c7.
					feedId = ID_PREFIX + id.getIdentifier() + "@id:" + categoryId;
				}
			}
		}
		// The source must carry a request. getRequestURL leaves out the query string, so the links
		// below append their own.
		String requestURL = source.getRequest().getRequestURL().toString();

		atomHandler.setContentHandler(this);
		atomHandler.startDocument();
		atomHandler.startPrefixMapping("app", NS_APP);
		atomHandler.startPrefixMapping("model", NS_MODEL);
		atomHandler.startPrefixMapping("base", NS_BASE);
		atomHandler.startFeed();
		atomHandler.atomTitle(FEED_TITLE);
		atomHandler.atomId(feedId);
		atomHandler.atomUpdated(System.currentTimeMillis());

		// The counts of a listing; a next link when entries follow the page.
		if (source.getNodeCount() >= 0 || source.getAllNodesCount() >= 0) {
			// Both counts stay -1 after reset, so a source that set neither writes no
			// app:collection element.
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("href", requestURL + "?uri=" + COLLECTION_PREFIX + categoryId);
			if (source.getNodeCount() >= 0) {
				atts.addAttribute("model:nodeCount", String.valueOf(source.getNodeCount()));
			}
			if (source.getAllNodesCount() >= 0) {
				atts.addAttribute("model:allNodesCount", String.valueOf(source.getAllNodesCount()));
			}
			atomHandler.startElement(NS_APP, "collection", "app:collection", atts);
			atomHandler.endElement(NS_APP, "collection", "app:collection");
		}
		// A next link is written when the entries so far fall short of the total. For example,
		// start 20, 10 nodes and nodeCount 45 gives 30 < 45; with num 10 the link asks for
		// start=30.
		if (source.getNodeCount() >= 0 && source.getStart() + nodes.size() < source.getNodeCount()) {
			atomHandler.atomLink(requestURL + "?uri=" + feedId + "&num=" + source.getNum() + "&start=" + (source.getStart() + source.getNum()),
					"next", ATOM_TYPE, null, null, null);
		}

		// Every entry in one feed is written with the same category id.
		for (CatalogEntryNode node : nodes) {
			writeEntry(node, categoryId, source.getLocale(), requestURL);
		}

		// The feed is closed before the prefix mappings and the document are ended.
		atomHandler.endFeed();
		atomHandler.endPrefixMapping("app");
		atomHandler.endPrefixMapping("model");
		atomHandler.endPrefixMapping("base");
		atomHandler.endDocument();
	}

	/**
	 * Writes one entry; its atom:id names the entry and its category, and comes before the content.
	 */
	private void writeEntry(CatalogEntryNode node, String categoryId, Locale locale, String requestURL) throws SAXException {
		String id = ID_PREFIX + node.getObjectID().getIdentifier() + "@id:" + categoryId;
		// The title and summary use the locale that the comparator's fallback picks for this node
		// and the requested locale, while the content below lists every locale.
		Locale textLocale = CatalogXmlDataSource.LocaleNodeByTitleComparator.fallback(node, locale);
		atomHandler.startEntry();
		atomHandler.atomId(id);
		atomHandler.atomTitle(textOf(node.getTitle(textLocale)));
		atomHandler.atomSummary(textOf(node.getDescription(textLocale)));
		atomHandler.atomUpdated(node.getLastModified());

		atomHandler.startContent("application/xml", null);
		atomHandler.startElement(NS_MODEL, "catalog-entry", "model:catalog-entry", Constants.NULL_ATTRS);
		LocaleUtil.addTitleAndDescription(node, atomHandler);
		MetaData metaData = node.getMetaData();
		// Each metadata name becomes a model:metadata element with one empty model:value child
		// that carries the value as an attribute.
		for (String name : metaData.getNames()) {
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("name", name);
			atomHandler.startElement(NS_MODEL, "metadata", "model:metadata", atts);
			atts = new AttributesImpl();
			atts.addAttribute("value", metaData.getValue(name));
			atomHandler.startElement(NS_MODEL, "value", "model:value", atts);
			atomHandler.endElement(NS_MODEL, "value", "model:value");
			atomHandler.endElement(NS_MODEL, "metadata", "model:metadata");
		}
		atomHandler.endElement(NS_MODEL, "catalog-entry", "model:catalog-entry");
		atomHandler.endContent();

		String[] urls = { node.getDefinitionURL(), node.getIconURL(), node.getContentURL(), node.getPreviewURL() };
		for (int i = 0; i < LINK_RELS.length; i++) {
			// An empty URL is one that an update removed.
			if (urls[i] != null && urls[i].length() > 0) {
				atomHandler.atomLink(urls[i], LINK_RELS[i], null, null, null, null);
			}
		}
		// The self and edit links share one URL, the request URL with this entry's id as uri, e.g.
		// ...?uri=catalog:id:e1@id:c7.
		String url = requestURL + "?uri=" + id;
		atomHandler.atomLink(url, "self", ATOM_TYPE, null, null, null);
		atomHandler.atomLink(url, "edit", ATOM_TYPE, null, null, null);
		atomHandler.endEntry();
	}

	/**
	 * Answers a category as a one-entry category feed.
	 */
	private void parseCategory(CatalogInputSource source, CatalogCategoryNode category) throws SAXException, IOException {
		CatalogCategoryInputSource categorySource = new CatalogCategoryInputSource();
		// The category source gets clean defaults before its request, locale, uri and single node
		// are set.
		categorySource.reset();
		categorySource.setRequest(source.getRequest());
		categorySource.setLocale(source.getLocale());
		categorySource.setUri(ID_PREFIX + category.getObjectID().getIdentifier());
		categorySource.setNodes(Collections.singletonList(category));
		// The category feed writes to this reader's content handler, so its events take the place
		// of this feed's whole output.
		categoryFeed.setContentHandler(getContentHandler());
		categoryFeed.parse(categorySource);
	}

	private static String textOf(String text) {
		// A missing text becomes an empty string, so the Atom handler is never passed null.
		return (text == null) ? "" : text;
	}
}
