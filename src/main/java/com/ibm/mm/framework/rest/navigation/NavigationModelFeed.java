/*
 * Streams a navigation model as an Atom feed of SAX events. parse casts its input to a
 * NavigationInputSource and runs startFeed, generatePreAtomEntriesFeed, generateAtomEntries and
 * endFeed in that order, all writing through one Atom content handler bound to this reader.
 * generateResourceAtomEntries emits only the entries and sends them to a caller's handler, with no
 * feed wrapper. Each entry carries id, title and updated time, plus links to itself, its fragment,
 * theme, community and next sibling, its parent as in-reply-to, and a replies link with a child
 * count. The model, the request context and two reusable attribute buffers are instance state that
 * each call overwrites.
 */
package com.ibm.mm.framework.rest.navigation;

import com.ibm.mashups.Localized;
import com.ibm.mashups.MetaData;
import com.ibm.mashups.MetaDataProvider;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.navigation.NavigationNode;
import com.ibm.mashups.navigation.NavigationPage;
import com.ibm.mashups.navigation.SharedNavigationPage;
import com.ibm.mashups.navigation.SharedNavigationRoot;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.LocaleUtil;
import com.ibm.mm.framework.rest.resource.ResourceAtomEntryGenerator;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.SAXGenerator;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves both as a SAX XMLReader, whose parse produces a whole feed, and as a generator of bare
 * entries for resource feeds.
 */
public class NavigationModelFeed extends XMLReaderBase implements ResourceAtomEntryGenerator {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , " //$NON-NLS-1$
		+"(C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. " //$NON-NLS-1$
		+"US Government Users Restricted Rights - " //$NON-NLS-1$
		+"Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
		+"Contract with IBM Corp."; //$NON-NLS-1$
	
	
	/**
	 * Created once per instance from the factory; each entry point rebinds its content handler
	 * before writing.
	 */
	protected final DefaultAtomContentHandler atomHandler;
	/**
	 * Scratch attributes for the navigation-node type and in-reply-to elements, cleared before
	 * each use.
	 */
	protected AttributesImpl atts=new AttributesImpl();
	private static final String NAV_FEED_TITLE = "IBM Lotus Mashups Navigation Feed";
	/**
	 * Relative query prefix used only for the replies link href; the other links start with the
	 * full request URL.
	 */
	private static final String NavNodeLinkPrefixAbbr = "?uri=nm:id:";
	/**
	 * Scratch attributes shared by addNlsString, the collection element and the replies link. Each
	 * user clears it first, so addNlsString, nested inside addTitleAndDescription, must finish
	 * before outer code fills the buffer again.
	 */
	protected final AttributesImpl attributes = new AttributesImpl();
	/**
	 * Set from the input on each parse or generateResourceAtomEntries call; generateAtomEntries
	 * reads parents and children from it.
	 */
	protected NavigationModel navModel = null;
	/**
	 * Supplies the request locales that pick each entry's title; it is dereferenced without a
	 * check, so setContext must run before entries are generated.
	 */
	private Context context;
	
	//Logging
	private static final LogMgr logger = Log.get(NavigationModelFeed.class);

	public NavigationModelFeed(AtomXMLReaderFactory atomFactory) throws SAXException {
		atomHandler = atomFactory.createAtomContentHandler();
	}

	/**
	 * The cast needs a NavigationInputSource; the assertion checks this only when assertions are
	 * enabled. The four steps must run in this order so that the collection element and the
	 * entries fall between the feed's start and end events.
	 */
	public void parse(InputSource input) throws SAXException, IOException {
		assert(atomHandler!=null);
		assert(input instanceof NavigationInputSource);   
		NavigationInputSource navigationInput = (NavigationInputSource) input;
		navModel = navigationInput.getNavigationModel();

		startFeed(navigationInput);
		generatePreAtomEntriesFeed(navigationInput);
		generateAtomEntries(navigationInput);
		endFeed(navigationInput);
	}

	/**
	 * Binds the Atom handler to this reader and declares the nm, app, thr, model and xsi prefixes.
	 * It then opens the feed and writes its title, updated time and id, taking the time and id
	 * from the target node.
	 */
	private void startFeed(NavigationInputSource input) throws SAXException {
		NavigationNode targetNode = input.getTargetNode();

		atomHandler.setContentHandler(this);
		atomHandler.startDocument();
		atomHandler.startPrefixMapping("nm","http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/navigation-model"); //$NON-NLS-1$ //$NON-NLS-2$
		atomHandler.startPrefixMapping("app","http://www.w3.org/2007/app"); //$NON-NLS-1$ //$NON-NLS-2$
		atomHandler.startPrefixMapping("thr","http://purl.org/syndication/thread/1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		atomHandler.startPrefixMapping("model","http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements"); //$NON-NLS-1$
		atomHandler.startPrefixMapping("xsi","http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$

		atomHandler.startFeed();

		atomHandler.atomTitle(NAV_FEED_TITLE);

		// A target without a last-modified value gets the current time instead.
		if (targetNode.getLastModified()!=null){
			atomHandler.atomUpdated(targetNode.getLastModified());
		}else{
			atomHandler.atomUpdated(System.currentTimeMillis());
		}
		atomHandler.atomId("nm:id:"+targetNode.getObjectID().getIdentifier());
	}

	/**
	 * Closes the feed and document opened by startFeed; the input is not used.
	 */
	private void endFeed(NavigationInputSource input) throws SAXException {
		atomHandler.endFeed();
		atomHandler.endDocument();
	}

	/**
	 * Writes one Atom entry for each node at list positions start through start+num-1. It reads
	 * one node ahead, so the following node can serve as the entry's next link.
	 */
	private void generateAtomEntries(NavigationInputSource input)
	throws SAXException {
		NavigationNode navigationNode = null;

		List navigationNodes = input.getNavigationNodes();
		String base=input.getRequest().getRequestURL().toString();

		Iterator navigationNodeIterator = navigationNodes.iterator();

		int start = input.getStart();
		int num = input.getNum();
		String bookmarkPath;
		String fragmentUrlPrefix=base+"?uri=fragment:id:";
		String themeUrlPrefix=base+"?uri=theme:id:";
		String communityUrlPrefix=base+"?uri=community:id:";

		int counter=0;
		// The sum is taken in long so that a large num cannot wrap, then capped at
		// Integer.MAX_VALUE. Example: start 2 and num 3 give endNum 4, so the nodes at positions
		// 2, 3 and 4 are written.
		int endNum = Math.abs((int) Math.min((long) start + num - 1, Integer.MAX_VALUE));
		// skip the nodes before the requested start index
		while (navigationNodeIterator.hasNext() && counter < start) {
			++counter;
			navigationNodeIterator.next();
		}
		// If the list holds no more than start nodes, no entry is written.
		if (navigationNodeIterator.hasNext()) 
			navigationNode = (NavigationNode) navigationNodeIterator.next();
		else
			navigationNode = null;

		// counter equals the list position of target; the loop stops once counter passes endNum or
		// the list runs out.
		while ((navigationNode!=null) && (counter<=endNum)){
			counter++;
			NavigationNode target=navigationNode;
			// navigationNode becomes the lookahead node, or null at the end of the list.
			if (navigationNodeIterator.hasNext())
				navigationNode=(NavigationNode)navigationNodeIterator.next();
			else
				navigationNode=null;

			atomHandler.startEntry();
			String id =  "nm:id:" + target.getObjectID().getIdentifier();			
			atomHandler.atomId(id); 

			// The title comes from the preferred locale among the request's locales; a node with
			// no title there gets a fixed placeholder.
			String title = target.getTitle(LocaleUtil.getPreferredLocale(context.getRequest().getLocales()));

			if (title == null)
				title = "No Title Defined";

			atomHandler.atomTitle(title);
			if (target.getLastModified() != null) {
				atomHandler.atomUpdated( target.getLastModified());
			} else {
				atomHandler.atomUpdated( System.currentTimeMillis());
			}
			// Only pages carry XML content and theme and community links; other nodes get just the
			// id, title, updated time and the links below.
			if (target instanceof NavigationPage) { 
				NavigationPage page=(NavigationPage) target;
				atomHandler.startContent("application/xml", null);

				atts.clear();
				// A shared page is marked shared-node and a shared root shared-root; a plain page
				// gets no type attribute.
				if (target instanceof SharedNavigationPage) 
					atts.addAttribute("type", "shared-node"); //$NON-NLS-1$ //$NON-NLS-2$
				else if (target instanceof SharedNavigationRoot) 
					atts.addAttribute("type", "shared-root"); //$NON-NLS-1$ //$NON-NLS-2$
				atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "navigation-node", "model:navigation-node", atts);
				addTitleAndDescription(target);
				if (target instanceof MetaDataProvider) {
					addMetaData(((MetaDataProvider) target).getMetaData());
				}
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "navigation-node", "model:navigation-node");
				atomHandler.endContent();     

				atomHandler.atomLink(themeUrlPrefix+page.getTheme(), "theme", "application/atom+xml", null, page.getTheme(), null);

				ObjectID communityId = page.getCommunityID();
				// The community link is written only when the page has a community id.
				if (communityId != null) {
					atomHandler.atomLink(communityUrlPrefix+communityId.getIdentifier(), 
							"community", 
							"application/atom+xml", null, communityId.getIdentifier(), null);
				}
			} 
			// The self and edit links point at the same compact, one-level URL for this node.
			atomHandler.atomLink(base+"?uri=nm:id:"+target.getObjectID().getIdentifier()+
					"&levels=1&rep=compact",
					"self","application/atom+xml", null, null, null);
			atomHandler.atomLink(base+"?uri=nm:id:"+target.getObjectID().getIdentifier()+
					"&levels=1&rep=compact",
					"edit","application/atom+xml", null, null, null);
			atomHandler.atomLink(fragmentUrlPrefix+target.getObjectID().getIdentifier(),
					"fragment","application/atom+xml", null, null, null);

			// Find the next link if one is not already defined
			NavigationNode next = navigationNode;
			// When no node follows target in the list, the next link comes from its siblings
			// instead: the child that follows target under its parent. Only parents that are
			// NavigationPage instances are searched. A parent that cannot be found is logged as a
			// warning and leaves no next link.
			if (navigationNode==null) {
				try{
					// Use parent's children...
					Object parent = navModel.getParent(target);
					if (NavigationPage.class.isInstance(parent)) {
						Iterator parentChildren = navModel.getChildren(parent).iterator();
						String targetID = target.getObjectID().getIdentifier();
						Object o=null;
						while(parentChildren.hasNext())  {
							o = parentChildren.next();
							// A child is compared only when another child follows it, so a target
							// that is its parent's last child gets no next link.
							if (parentChildren.hasNext())
								if (targetID.equals(((NavigationNode) o).getObjectID().getIdentifier())) {
									next = (NavigationNode) parentChildren.next();
									break;
								}
						}            
					}
				}catch(ObjectNotFoundException e) {
					if (logger.isWarnEnabled())
						logger.warn("generateAtomEntries", "Parent could not be found", null, e);
				}
			}
			if (next!=null) {
				atomHandler.atomLink(base + "?uri=nm:id:" + next.getObjectID().getIdentifier(), "next", "application/atom+xml", null, null, null);
			}

			// Handle InReplyTo
			NavigationNode targetParent=null;
			// A parent that cannot be found is ignored and simply leaves out the in-reply-to
			// element.
			try{
				targetParent = (NavigationNode) navModel.getParent(target);
			}catch(ObjectNotFoundException e){}
			if (targetParent!=null){
				atts.clear();
				atts.addAttribute("ref", "nm:id:"+targetParent.getObjectID().getIdentifier());  //$NON-NLS-1$
				atomHandler.startElement(null, "in-reply-to", "thr:in-reply-to", atts);
				atomHandler.endElement(null, "in-reply-to", "thr:in-reply-to");
			}

			// Handle threading link
	        if (navModel != null) {
	            // The count starts at 1 and adds the node's children, so a node with 3 children
	            // gets thr:count 4; if the node cannot be found, the count stays 1.
	            int childrenCount = 1;
	            try {
	                childrenCount += navModel.getChildrenCount(target);
	            } catch (ObjectNotFoundException onfX) {
	            }

				// The href is relative and asks for two levels below this node.
				bookmarkPath = NavNodeLinkPrefixAbbr + target.getObjectID().getIdentifier() + "&levels=" + 2;
				attributes.clear();
				attributes.addAttribute("rel", "replies");
				attributes.addAttribute("href", bookmarkPath);
				attributes.addAttribute("thr:count", String.valueOf(childrenCount));
				attributes.addAttribute("type", "application/atom+xml");
	            atomHandler.startElement("http://www.w3.org/2005/Atom",
	                                     "link", "atom:link", attributes);
	            atomHandler.endElement("http://www.w3.org/2005/Atom","link", "atom:link");
	        }
			atomHandler.endEntry();
		}
	}

	/* this method generates the app:collection element
	 * the collection title is always "Collection of Navigation Nodes"
	 * and thr:count holds the number of navigation nodes
	 */
	private void generatePreAtomEntriesFeed(NavigationInputSource input)throws SAXException {

		// Writes a feed-level next link when nodes remain past the requested window, then the
		// app:collection element.
		List navigationNodes = input.getNavigationNodes();
		int start = input.getStart();
		int num = input.getNum();
		String base = input.getRequest().getRequestURL().toString();

		//Create a <link rel="next" when more nodes follow the current range
		long counter=(long) start+num;
		// Example: with 10 nodes, start 0 and num 5 give 5, which is at most 9, so a next link
		// with start=5&num=5 is written; start 5 gives 10 and no link. counter is long so that
		// start+num cannot wrap.
		if ((navigationNodes!=null)&&counter<=(navigationNodes.size()-1)){
			// A collection request pages through the literal collection id; otherwise the link
			// repeats the target node's id and its levels.
			if (input.isCollection)
				atomHandler.atomLink(base+"?uri=nm:id:"+"collection"+"&start="+counter+"&num="+num, "next","application/atom+xml", null, null, null);
			else
				atomHandler.atomLink(base+"?uri=nm:id:"+input.getTargetNode().getObjectID().getIdentifier()+"&levels="+input.getLevels()+"&start="+counter+"&num="+num, "next","application/atom+xml", null, null, null);
		}

		//set thr:count to identify the number of object
		int countNo = (navigationNodes == null ? 0 : navigationNodes.size());
		// The count is the size of the whole list, not of the window.
		attributes.clear();
		attributes.addAttribute("href", 
			                  "?uri=nm:id:"+input.getTargetNode().getObjectID().getIdentifier());
		attributes.addAttribute("thr:count", 
			                  String.valueOf(countNo));
		atomHandler.startElement("http://www.w3.org/2007/app", "collection", "app:collection", attributes);
		atomHandler.atomTitle( "Collection of Navigation Nodes");
		atomHandler.endElement("http://www.w3.org/2007/app", "collection", "app:collection" );

	}

	/**
	 * Writes one model:title holding an nls-string for each locale that has a title, then one
	 * model:description built the same way. Each wrapper opens on its first non-null value, so a
	 * node with no titles or descriptions gets no empty element. The method returns at once when
	 * the node has no locale collection.
	 */
	protected void addTitleAndDescription(Localized localized) throws SAXException {

		Locale locale = null;

		if (localized.getLocales() == null)
			return;
		boolean closeTitle = false;
		for (Iterator i = localized.getLocales().iterator(); i.hasNext();) {
			locale = (Locale) i.next();
			String title = localized.getTitle(locale);
			if (title != null) {
				if (!closeTitle) {
					atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
							"title", "model:title",
							SAXGenerator.NULL_ATTRS);
					closeTitle = true;
				}
				addNlsString(locale.toString(), title);
			}
		}
		if (closeTitle) {
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "title", "model:title");
			// Reset so that the description pass opens its own wrapper.
			closeTitle = false;
		}
		for (Iterator i = localized.getLocales().iterator(); i.hasNext();) {
			locale = (Locale) i.next();
			String description = localized.getDescription(locale);
			if (description != null) {
				if (!closeTitle) {
					atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
							"description", "model:description",
							SAXGenerator.NULL_ATTRS);
					closeTitle = true;
				}
				addNlsString(locale.toString(), description);
			}
		}
		if (closeTitle) {
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "description", "model:description");
		}

	}

	/**
	 * Writes value as a base:nls-string tagged with xml:lang and writes nothing for a null value;
	 * it clears the shared attributes buffer.
	 */
	protected void addNlsString(String lang, String value) throws SAXException {

		if (value != null) {
			attributes.clear();
			attributes
			.addAttribute("xml:lang", lang);  //$NON-NLS-1$
			atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base",
					"nls-string",
					"base:nls-string", attributes);
			atomHandler.text(value);
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base",
					"nls-string",
					"base:nls-string");
		} 
	}

	/**
	 * Writes one model:metadata element per name; a null MetaData or a null name collection writes
	 * nothing.
	 */
	private void addMetaData(MetaData metaData) throws SAXException {

		if (metaData == null)
			return;
		Collection names = metaData.getNames();

		if (names == null)
			return;

		for (Iterator i = names.iterator(); i.hasNext();)
			addMetaDataItem(metaData, (String) i.next());

	}

	/**
	 * Each value becomes a model:value child typed xsi:type xsd:string, whatever the stored value
	 * is. A local attribute buffer leaves the shared buffers untouched.
	 */
	private void addMetaDataItem(MetaData metaData, String name) throws SAXException {
		AttributesImpl valAtts = null;

		if (metaData == null)
			return;

		valAtts = new AttributesImpl();
		valAtts.addAttribute("name", name);
		atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
				"metadata", "model:metadata", valAtts);
		// Cleared after the start tag so that the value element gets only its own attributes.
		valAtts.clear();

		String typeStr = "xsd:string";
		
		valAtts.addAttribute("xsi:type", typeStr);
		valAtts.addAttribute("value", metaData.getValue(name));
		atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
				"value", "model:value", valAtts);

		atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
				"value", "model:value");

		atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements",
				"metadata", "model:metadata");

	}
	/**
	 * Package-private; the locales in this context decide the entry titles.
	 */
	void setContext(Context context) {
		this.context = context;
		
	}

	/**
	 * Writes only the entries, with no feed, prefix or collection events, straight to
	 * outputHandler. The Atom handler stays bound to outputHandler until the next parse rebinds it
	 * in startFeed. Like parse, it needs setContext first.
	 */
	public void generateResourceAtomEntries(InputSource input, ContentHandler outputHandler) throws SAXException, IOException {
		assert(atomHandler!=null);
		assert(input instanceof NavigationInputSource);   
		NavigationInputSource navigationInput = (NavigationInputSource) input;
		navModel = navigationInput.getNavigationModel();

		atomHandler.setContentHandler(outputHandler);
		generateAtomEntries(navigationInput);		
	}


}
