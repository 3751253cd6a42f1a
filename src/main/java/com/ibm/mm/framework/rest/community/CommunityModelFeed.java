/*
 * Turns a CommunityInputSource into an Atom feed of communities by acting as a SAX XMLReader.
 * parse emits events through a DefaultAtomContentHandler, which forwards them to this reader's own
 * content handler. The feed is written in a fixed order: startFeed opens the document with
 * namespace prefixes, title, updated time and feed id. generateAtomEntries then adds an optional
 * next link, an app:collection element for collection requests and one entry per community.
 * Finally endFeed closes the feed and the document. The shared attributes object is cleared before
 * each element that uses it.
 */
package com.ibm.mm.framework.rest.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.community.Community;
import com.ibm.mashups.community.Participant;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.Group;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommunityModelFeed extends XMLReaderBase {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";

	/**
	 * Created per instance by the factory. startFeed points it at this reader, so its output
	 * reaches whatever content handler is set on this reader.
	 */
	protected final DefaultAtomContentHandler atomHandler;
	protected AttributesImpl atts = new AttributesImpl();
	private static final String COMMUNITY_ID_PREFIX = "community:id:";
	private static final String COMMUNITY_FEED_TITLE = "IBM Lotus Mashups Community Feed";
	private static final String CONTENT_TYPE = "application/xml";
	/**
	 * Query prefixes appended to the request URL to form self, edit and next links. For example, a
	 * request URL plus this prefix plus id 42 gives url?uri=community:id:42.
	 */
	private static final String CommunityNodeLinkPrefixAbbr = "?uri=" + COMMUNITY_ID_PREFIX;
	private static final String CommunityCollectionLinkPrefixAbbr = "?uri=" + "community:";
	private static final String NavNodeLinkPrefixAbbr = "?uri=" + "nm:id:";
	
	protected final AttributesImpl attributes = new AttributesImpl();
	
	public CommunityModelFeed(AtomXMLReaderFactory aAtomReaderFactory) throws SAXException {
		this.atomHandler = aAtomReaderFactory.createAtomContentHandler();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void parse(InputSource aInput) throws SAXException, IOException {

		// Any other InputSource fails the cast with ClassCastException; the assert only runs when
		// assertions are enabled.
		assert(aInput instanceof CommunityInputSource);
		CommunityInputSource si = (CommunityInputSource) aInput;
		this.startFeed(si);
		this.generateAtomEntries(si);
		this.endFeed(si);
		
	}
	
	private void startFeed(CommunityInputSource src) throws SAXException {

		// The handler must be pointed at this reader before startDocument so that every event
		// reaches the content handler set here.
		atomHandler.setContentHandler(this);
		atomHandler.startDocument();
		
		atomHandler.startPrefixMapping("community", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/community-model");
		atomHandler.startPrefixMapping("thr", "http://purl.org/syndication/thread/1.0");
		atomHandler.startPrefixMapping("model", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements");
		atomHandler.startPrefixMapping("app", "http://www.w3.org/2007/app");
		atomHandler.startFeed();
		
		atomHandler.atomTitle(COMMUNITY_FEED_TITLE);
		Community community = src.getCommunity();			
		// The feed's updated time comes from the single community when it has a last-modified
		// value, and otherwise from the current time in milliseconds.
		if( community != null && community.getLastModified() !=null ) {
			atomHandler.atomUpdated(community.getLastModified());
		} 
		else {
			atomHandler.atomUpdated(System.currentTimeMillis());
		}
		
		if (src.isCollection()) {
			atomHandler.atomId("community:collection");
		}
		else {
			// For non-collection requests a community must be set, or this dereference throws
			// NullPointerException.
			atomHandler.atomId(COMMUNITY_ID_PREFIX + community.getObjectID().getIdentifier());
		}			
		
	}
	
	
	private void endFeed(CommunityInputSource aInputSource) throws SAXException {
	
		atomHandler.endFeed();
		atomHandler.endDocument();
		
	}
	
	private void generateAtomEntries(CommunityInputSource aInputSource)  throws SAXException, IOException{
	
		
		List<Community> communityList= aInputSource.getCommunityNodes();

		int start = aInputSource.getStart();
		int num = aInputSource.getNum();
		String url = aInputSource.getRequest().getRequestURL().toString();
						
		// A next link is written only when at least one item lies beyond this page. The sum is
		// widened to long so the default num of Integer.MAX_VALUE cannot overflow. For example,
		// with 25 communities, start 0 and num 10, the test 10 <= 24 holds and the link asks for
		// start 10, num 10. With 10 communities, 10 <= 9 fails and no link is written. An empty
		// list never gets one.
		if ((communityList != null) && (((long) start+num) <= (communityList.size()-1))) {
		
			if (aInputSource.isCollection) {
				atomHandler.atomLink(url + CommunityCollectionLinkPrefixAbbr + "collection" + "&" + "start" + "="
						+ (start + num) + "&" + "num" + "=" + num, "next", "application/atom+xml", null, null, null);
			}
			else {
				atomHandler.atomLink(url + CommunityNodeLinkPrefixAbbr + aInputSource.getCommunity().getObjectID().getIdentifier() + "&" + "start" + "="
						+ (start + num) + "&" + "num" + "=" + num, "next", "application/atom+xml", null, null, null);
			}
		}
		
		// For collections the app:collection element carries the total count of all nodes, not
		// just this page, and 0 when the list is null.
		if (aInputSource.isCollection) {
			int count;

			if (communityList == null) {
				count = 0;
			} else {
				count = communityList.size();
			}
			
			attributes.clear();
			attributes.addAttribute("href", CommunityCollectionLinkPrefixAbbr + "collection");
			attributes.addAttribute("thr" + ":" + "count", String.valueOf(count));
			atomHandler.startElement("http://www.w3.org/2007/app", "collection", "app"
					+ ":" + "collection", attributes);

			atomHandler.atomTitle("Collection of Communities");
			atomHandler.endElement("http://www.w3.org/2007/app", "collection",
					"app" + ":" + "collection");
		}
		
		// A single-community request writes exactly one entry. A collection writes indices from
		// start up to the smaller of start+num and the list size, so a start past the end writes
		// none.
		if (!aInputSource.isCollection) {
			generateAtomEntry(aInputSource.getCommunity(), aInputSource);

		} else if (communityList != null) {
			// For example, size 25, start 20 and num 10 give end 30, which is clipped to 25, so
			// entries 20 through 24 are written.
			long end = (long) start + num;
			if (communityList.size() < end) {
				end = communityList.size();
			}
			for (int i = start; i < end; i++) {
				Community community = communityList.get(i);
				generateAtomEntry(community, aInputSource);

			}
		}
	}
	
	/**
	 * Writes one Atom entry: id and updated time, then an XML content block holding a
	 * model:community element with owner, linked resource and, in full mode, participants, then
	 * the self and edit links.
	 */
	private void generateAtomEntry(Community community, CommunityInputSource aInputSource) throws SAXException, IOException {
		
		atomHandler.startEntry();
		atomHandler.atomId(COMMUNITY_ID_PREFIX + community.getObjectID().getIdentifier());
	
		if (community.getLastModified() != null) {
			atomHandler.atomUpdated(community.getLastModified());
		} else {
			atomHandler.atomUpdated(System.currentTimeMillis());
		}

		atomHandler.startContent(CONTENT_TYPE, null);
			
		attributes.clear();

		atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "community", "model:community", attributes);
		attributes.clear();
		atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "owner", "model:owner", attributes);
		// getOwner and its object id must be non-null here; nothing is checked before the
		// dereference.
		atomHandler.text(community.getOwner().getObjectID().getIdentifier());
		atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "owner", "model:owner");
		
	
		attributes.clear();
		// When the community has no linked resource, or that resource has no object id, the href
		// ends in the literal text null, as in ?uri=nm:id:null.
		String id = "null";
		Identifiable linkedResource = community.getLinkedResource();
		if( linkedResource != null && linkedResource.getObjectID() != null ) {
			id = linkedResource.getObjectID().getIdentifier();
		}
		attributes.addAttribute("href", NavNodeLinkPrefixAbbr + id);
		attributes.addAttribute("model:type", "navigation-node");
		atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "linked-resource", "model:linked-resource", attributes);
		atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "linked-resource", "model:linked-resource");
			
		String mode = aInputSource.getMode();
		// Participants are listed only in mode full. Each carries its id, its numeric access level
		// and an entity type, which is group when the entity is a Group and user otherwise.
		if (mode != null && mode.equals("full")) {
			Iterator<Participant> participants = community.getParticipants().iterator();
			while (participants.hasNext()) {
				Participant p = participants.next();
				Entity entity = p.getEntity();
				
				attributes.clear();
				attributes.addAttribute("id", entity.getObjectID().getIdentifier());
				attributes.addAttribute("access-level", p.getAccessLevel() + "");
				if (entity instanceof Group) {
					attributes.addAttribute("entity-type", "group");					
				} else {
					attributes.addAttribute("entity-type", "user");					
				}
				atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "participant", "model:participant", attributes);
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "participant", "model:participant");					 
			}
		}
		
	    atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "community", "model:community");
	    atomHandler.endContent();
	    
	    // getRequestURL excludes the query string, so the appended ?uri= prefix starts the query.
	    String requestUrl = aInputSource.getRequest().getRequestURL().toString();
	    // The self link repeats the request's mode, if any. The edit link then appends
	    // update=replace and mode=full, so for mode full it ends in
	    // &mode=full&update=replace&mode=full.
	    String modeStr = "";
		if (mode != null) {
		    modeStr = "&mode=" + mode;			
		}
		String update = "&update=replace";
		update += "&mode=full";
	    
		atomHandler.atomLink(requestUrl + CommunityNodeLinkPrefixAbbr + community.getObjectID().getIdentifier() + modeStr, "self", "application/atom+xml", null, null, null);
		atomHandler.atomLink(requestUrl + CommunityNodeLinkPrefixAbbr + community.getObjectID().getIdentifier() + modeStr + update, "edit", "application/atom+xml", null, null, null);
		
		atomHandler.endEntry();
	}
	
}
