/*
 * Streams an Atom feed of themes, or of the skins of one theme, as SAX events through a
 * DefaultAtomContentHandler, acting as a visitor over ThemeModelAcceptor, ThemeAcceptor and
 * SkinAcceptor. visitThemeModel opens the document and the feed, then picks the theme path or the
 * skin path. Each path writes a link and an app:collection header with a total count, selects a
 * page of items or a single item, and calls accept on each one. Each accept calls back visitTheme
 * or visitSkin to write one entry. All attributes go through the shared atts buffer, and skinCount
 * carries a per-theme count into that theme's visit.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.TimeStamped;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.exceptions.ModelException;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.theme.ThemeInputSource;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.SAXGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Holds per-feed state in instance fields (atts, skinCount) that is shared across the calls made
 * during one visit.
 */
public class ThemeFeedGeneratorVisitorImpl implements ThemeVisitor {
	
	private final static String COPYRIGHT =
        "Licensed Materials - Property of IBM, "+
        ", "+
        "(C) 5724-U69 Copyright IBM Corp. 2008 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";

    private static final String LOGGING_RESOURCE_BUNDLE = "com.ibm.mm.framework.rest.resources.Messages";
    
    private static final LogMgr logger = Log.get(LOGGING_RESOURCE_BUNDLE, ThemeFeedGeneratorVisitorImpl.class);
	
	
	/**
	 * The single attribute buffer for every element this class writes. Each writer clears it
	 * before adding attributes, because a nested helper such as handleNLSString may have left its
	 * own attributes in it.
	 */
	private final AttributesImpl atts = new AttributesImpl();
	private final DefaultAtomContentHandler atomHandler;
	private final ThemeInputSource inputSource;
	private final Context context;
	/**
	 * The skin count of the theme currently being written. generateThemeEntries sets it just
	 * before theme.accept(this), and handleRepliesLink reads it during that visit, so its value
	 * only describes the theme being visited.
	 */
	private int skinCount;

	
	public ThemeFeedGeneratorVisitorImpl( DefaultAtomContentHandler atomHandler,
		  Context ctx, ThemeInputSource inputSrc){
        
        this.atomHandler = atomHandler;
        this.context = ctx;
        this.inputSource = inputSrc;
	}
	
	
	/**
	 * startDocument and the prefix mappings must come before startFeed, so that the atom, thr,
	 * model and app prefixes are bound for every element below. Any SAXException along the way is
	 * rethrown as ParseException.
	 */
	public void visitThemeModel(ThemeModelAcceptor acceptor) throws ParseException {
		try {
			atomHandler.startDocument();
			addNameSpaces();
			atomHandler.startFeed();
			handleGeneralProperties();
			
			// A null skin id means the request targets themes. Any skin id, including
			// "collection", switches to the skins of the theme named by getThemeId.
			if (inputSource.getSkinId() == null) {
				handleThemeCollection(acceptor);
			} else {
				handleSkinCollection(acceptor);	
			}
			
			atomHandler.endFeed();
			atomHandler.endDocument();

        } catch (SAXException e) {
			throw new ParseException(e);
		}
	}

	/**
	 * Writes the paging or self link and the collection header, then the theme entries. The
	 * header's thr:count is the total across the whole model, not the size of the requested page.
	 */
	public void handleThemeCollection(ThemeModelAcceptor acceptor) throws ParseException {
		String requestPath = inputSource.getHttpRequest().getRequestURL().toString();
		
		try {

			String uri = inputSource.getUri();
			// Paging applies only when the theme id is "collection" in any letter case; a single
			// theme gets a self link instead. For example, start 10 and num 10 give a next href
			// ending in ?uri=theme:id:collection&start=20&num=10.
			if ( inputSource.getThemeId().equalsIgnoreCase("collection") ) {
				// if we're requesting a collection, send the "next" link in the feed
				int newStart = inputSource.getStart() + inputSource.getNum();
				atomHandler.atomLink(new StringBuilder(requestPath)
						.append("?uri=theme:id:collection")
						.append('&')
						.append("start").append('=').append(newStart)
						.append('&')
						.append("num").append('=').append(inputSource.getNum()).toString(), // href 
					  "next", 
					  "application/atom+xml", 
					  null, 
					  null, 
					  null);
			} else {
				atomHandler.atomLink(new StringBuilder(requestPath).append("?uri=").append(uri).toString(), // href 					                                              
  					  "self", 				  
  					  "application/atom+xml", 
  					  null, 
  					  null, 
  					  null);
			}
			
			// Counting walks the whole theme iterator, separately from the page walk that
			// generateThemeEntries does afterwards.
			int total = getThemeCount(acceptor);
			atts.clear();
			// The collection href is relative and consists only of the query, unlike the feed
			// links, which begin with the request URL.
			atts.addAttribute("href", new StringBuilder("?uri=").append(uri).toString());
			atts.addAttribute("thr:count", String.valueOf(total));
			atomHandler.startElement( "http://www.w3.org/2007/app", "collection", "app:collection", atts );
			atomHandler.atomTitle("Collection of Themes");
			atomHandler.endElement("http://www.w3.org/2007/app", "collection", "app:collection");
			
		} catch (SAXException e) {
			throw new ParseException(e);
		}
			
		// This call sits outside the try because generateThemeEntries already reports its failures
		// as ParseException.
		generateThemeEntries(acceptor);
	}

	
	/**
	 * Skin counterpart of handleThemeCollection: the parent theme comes from getThemeId, and the
	 * paging comes from getStart and getNum. A DataBackendException from counting or listing the
	 * skins is wrapped as ParseException, so a backend failure here ends the whole feed.
	 */
	public void handleSkinCollection(ThemeModelAcceptor acceptor) throws ParseException {
		
		String requestPath = inputSource.getHttpRequest().getRequestURL().toString();
		
		try {
			
			String uri = inputSource.getUri();
			if ( inputSource.getSkinId().equalsIgnoreCase("collection") ) {				
				// if we're requesting a collection, send a "next" link in the feed
  				int newStart = inputSource.getStart() + inputSource.getNum();
				// The next link keeps the theme id after '@id:'. For example, theme t1 with start 0
				// and num 5 gives uri=theme:id:collection@id:t1&start=5&num=5.
				atomHandler.atomLink(new StringBuilder(requestPath)
						.append("?uri=theme:id:collection@id:").append(inputSource.getThemeId())
						.append('&')
						.append("start").append('=').append(newStart)
						.append('&')
						.append("num").append('=').append(inputSource.getNum()).toString(), // href 
					  "next", 
					  "application/atom+xml", 
					  null, 
					  null, 
					  null);
			} else {
				// else just have the self
				atomHandler.atomLink(new StringBuilder(requestPath).append("?uri=").append(uri).toString(), // href 					                                              
					  "self", 				  
					  "application/atom+xml", 
					  null, 
					  null, 
					  null);
			}

			// The theme is resolved once and used for both the count and the entries, so both
			// describe the same theme.
			ThemeAcceptor theme = acceptor.locateTheme(inputSource.getThemeId());
			int total = getSkinCount(theme, acceptor);
			
			atts.clear();
			atts.addAttribute("href", new StringBuilder("?uri=").append(uri).toString());
			atts.addAttribute("thr:count", String.valueOf(total));
			
			atomHandler.startElement( "http://www.w3.org/2007/app", "collection", "app:collection", atts );
			atomHandler.atomTitle("Collection of Skins");
			atomHandler.endElement("http://www.w3.org/2007/app", "collection", "app:collection");		
			
			generateSkinEntries(theme, acceptor);
			
		} catch (SAXException e) {
			throw new ParseException(e);
		} catch (DataBackendException e) {
			throw new ParseException(e);
        }
	}

	/**
	 * Writes one theme entry: atom id and title from the identifier, an updated time, model:theme
	 * content with localized text and a baseUrl link, then self and replies links. For identifier
	 * t1, the atom id is theme:id:t1 and the self href is the request URL plus ?uri=theme:id:t1.
	 */
	public void visitTheme(ThemeAcceptor acceptor) throws ParseException {
		String requestPath = inputSource.getHttpRequest().getRequestURL().toString();
		
		try {
			atomHandler.startEntry();
			
			// <atom:id>
			atomHandler.atomId(new StringBuilder("theme:id:").append(acceptor.getObjectID().getIdentifier()).toString());
			handleDecoration(acceptor);
			// <atom:title> = id
			atomHandler.atomTitle(acceptor.getObjectID().getIdentifier());

			//<atom:content>
			atomHandler.startContent("application/xml", null);			
			// <model:theme>
			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "theme", "model:theme", null );
				
			// <model:title><base:nls-string/></model:title+>
    		handleLocalized(acceptor);
			
    		// <model:link rel="baseUrl" href="" />
    		atts.clear();
			// atts was cleared just above because handleLocalized may have left an xml:lang
			// attribute in it through handleNLSString.
			atts.addAttribute( "model:rel", "baseUrl" );
			try {
				// The base URL is the context root plus a trailing slash. A ModelException is
				// wrapped in SAXException so that the single catch below turns it into
				// ParseException.
				atts.addAttribute( "model:href", acceptor.getContextRoot()+"/" );
			} catch (ModelException e) {
				throw new SAXException(e);
			}
			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", atts );
			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link" );			
							
			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "theme", "model:theme" );
			atomHandler.endContent();
			
			// <atom:link self>
			atomHandler.atomLink(new StringBuilder(requestPath)
					       .append("?uri=").append("theme:id:").append(acceptor.getObjectID().getIdentifier()).toString(), // href
					      "self",
		                   "application/atom+xml",
		                   null,
		                   null,
		                   null
			);

			// <atom:link replies />
			handleRepliesLink(acceptor);
			
			atomHandler.endEntry();
			
		} catch (SAXException e) {
			throw new ParseException(e);
		}
	}
	
	public void visitSkin(SkinAcceptor acceptor) throws ParseException {
		
		String requestPath = inputSource.getHttpRequest().getRequestURL().toString();
		
		try {
			atomHandler.startEntry();
						
			// <atom:id>
			atomHandler.atomId(new StringBuilder("theme:id:").append(acceptor.getObjectID().getIdentifier())
					.append("@id:").append(inputSource.getThemeId()).toString());
			
			handleDecoration(acceptor);
			// <atom:title>
			atomHandler.atomTitle(acceptor.getObjectID().getIdentifier());

			//<atom:content>
			atomHandler.startContent("application/xml", null);
			// <model:skin>
			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "skin", "model:skin", null );

			// <model:title><base:nls-string/></model:title+>
    		handleLocalized(acceptor);
    		
    		// Cleared for the same reason as in visitTheme: handleLocalized reuses atts for every
    		// nls-string.
    		atts.clear();
    		atts.addAttribute( "model:rel", "baseUrl" );
    		// The guard means the argument array, and the getter calls that build it, run only
    		// when debug tracing is on.
    		if (logger.isTraceDebugEnabled()) {
    			logger.traceDebug( "generateSkinEntries",
  	        	 	      "SKIN: ({0}, {1}), (context root: {2}, resource root: {3}, preview: {4})",
  	        	 	     /*0*/ new Object[] { acceptor.getObjectID().getIdentifier(),
  	        	 	          /*1*/ acceptor.getObjectID().getUniqueName(),
  	        	 	      /*2,3,4*/ acceptor.getContextRoot(),
  	        	 	         				 acceptor.getResourceRoot(),
  	        	 	         				 acceptor.getPreviewURL() } );
  	        }
			atts.addAttribute( "model:href", acceptor.getContextRoot()+"/" );
			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", atts );
			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link" );
			
			// Cleared again because the baseUrl attributes are still in atts.
			if (acceptor.getPreviewURL() != null) {
				atts.clear();
				atts.addAttribute( "model:rel", "previewUrl" );
				atts.addAttribute( "model:href", acceptor.getPreviewURL() );
				atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", atts );
				atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link" );		
			}
			
			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "skin", "model:skin" );

			atomHandler.endContent();
			
			// <atom:link with rel="self">
			atomHandler.atomLink(new StringBuilder(requestPath).append("?uri=").append("theme:id:").append(acceptor.getObjectID().getIdentifier())
								 .append("@id:").append(inputSource.getThemeId()).toString(), // href 					                                              
					  "self",					  
					  "application/atom+xml", 
					  null, 
					  null, 
					  null);
			
			// <thr:in-reply-to
			atts.clear();
			// ref matches the atom id that visitTheme writes for the parent theme, and href is
			// that theme's relative query.
			atts.addAttribute( "ref", new StringBuilder("theme:id:").append(inputSource.getThemeId()).toString() ); 
			atts.addAttribute( "href", new StringBuilder("?uri=theme:id:").append(inputSource.getThemeId()).toString() );
			atts.addAttribute( "type", "application/atom+xml" );
			atomHandler.startElement( "http://purl.org/syndication/thread/1.0", "in-reply-to", "thr:in-reply-to", atts );
			atomHandler.endElement( "http://purl.org/syndication/thread/1.0", "in-reply-to", "thr:in-reply-to" );
			
			atomHandler.endEntry();
			
		} catch (SAXException e) {
			throw new ParseException(e);
		} catch (ModelException e) {
			throw new ParseException(e);
		}
	}

	

	/**
	 * Identity is handled before the timestamp. Since handleIdentifiable writes nothing, the only
	 * output is atom:updated.
	 */
	public void handleDecoration(Decoration acceptor) throws ParseException {
		handleIdentifiable(acceptor);
		handleTimeStamped(acceptor);
		
	}
	
	/**
	 * Left empty because visitTheme and visitSkin write the atom id and title themselves.
	 */
	public void handleIdentifiable(Identifiable acceptor) {
		// we are not descending into the id
	}
	
    /**
     * Writes model:title and then model:description, each holding one base:nls-string for every
     * locale with a non-null value. Each element opens at its first non-null value, so an object
     * without titles gets no empty model:title. For example, locales en and de with a title only
     * for en give one model:title containing one nls-string with xml:lang en. A null locale
     * collection writes neither element.
     */
    public void handleLocalized(Localized acceptor) throws ParseException {

        try {

	        Collection locales = acceptor.getLocales();
	        if (locales == null)
	        	return;

	        boolean titleWritten = false;
	        Iterator iter = locales.iterator();
	        while (iter.hasNext()) {
	        	Locale loc = (Locale)iter.next();

	        	// <model:title><base:nls-string
	        	String title = acceptor.getTitle(loc);
	        	if( title != null ){
	        		if (!titleWritten) {
	        			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "title", "model:title", SAXGenerator.NULL_ATTRS );
	        			titleWritten = true;
	        		}

	        		handleNLSString(loc.toString(), title );
	        	}
	        }
	        if (titleWritten) {
	        	atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "title", "model:title" );
	        	// Resetting the flag lets the description pass reuse it to open its own element.
	        	titleWritten = false;
	        }

	        // <model:description><base:nls-string
	        
    		Iterator iter2 = acceptor.getLocales().iterator();
    		// Second pass over the locales, fetched again from the acceptor rather than reusing
    		// the locales variable.
    		while (iter2.hasNext()) {
    			Locale loc = (Locale)iter2.next();
        		String description = acceptor.getDescription(loc);
	        	if( description != null ){
	        		if (!titleWritten) {
	        			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "description", "model:description", SAXGenerator.NULL_ATTRS );
	        			titleWritten = true;
	        		}

	        		handleNLSString(loc.toString(), description );
	        	}
    		}
    		if (titleWritten) {
    			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "description", "model:description");
    			titleWritten = false;
    		}	        

		} catch (SAXException e) {
			throw new ParseException(e);
		} 
		
	}
    
    /**
     * Writes the current clock time rather than any time read from the acceptor, so each entry
     * shows when the feed was produced.
     */
    public void handleTimeStamped(TimeStamped acceptor) throws ParseException {
        try{
            atomHandler.atomUpdated(System.currentTimeMillis());
		} catch (SAXException e) {
			throw new ParseException(e);
		}
	}
    
	/**
	 * Each prefix mapping must be started before the first element that uses the prefix, which is
	 * why visitThemeModel calls this before startFeed.
	 */
	private void addNameSpaces() throws SAXException {
		
		atomHandler.startPrefixMapping( "atom", "http://www.w3.org/2005/Atom");
		atomHandler.startPrefixMapping( "thr", "http://purl.org/syndication/thread/1.0");
		atomHandler.startPrefixMapping( "model", "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements");
		atomHandler.startPrefixMapping( "app", "http://www.w3.org/2007/app");
	}

	
	/**
	 * The feed-level atom id is the request uri as given, for example theme:id:collection, and the
	 * feed title is fixed.
	 */
	private void handleGeneralProperties() throws SAXException {		
		// we'll set the atom ID to be the uri
		atomHandler.atomId(inputSource.getUri() );		
		atomHandler.atomTitle("Theme Model Feed"); 
        atomHandler.atomUpdated(System.currentTimeMillis()); 
	}
	
	/**
	 * Total number of themes: pages from 0 with Integer.MAX_VALUE as the limit and keeps only the
	 * size.
	 */
	private int getThemeCount(ThemeModelAcceptor acceptor) {		
		return retrieveThemes("collection", 0, Integer.MAX_VALUE, acceptor).size();		        
	}
	
	/**
	 * For each theme in the requested page, stores its skin count in skinCount and then calls
	 * accept, which calls back visitTheme. The count must be set first because handleRepliesLink
	 * reads it during that call.
	 */
	private void generateThemeEntries(ThemeModelAcceptor acceptor) throws ParseException {	
		/*
		 * ThemeId could be:
		 * (1) the id of a single theme
		 * (2) "collection" specifying the whole collection
		 */
		List listThemes = retrieveThemes(inputSource.getThemeId(), inputSource.getStart(), inputSource.getNum(), acceptor);		
		
		Iterator i = listThemes.iterator();
		while (i.hasNext()) {
			ThemeAcceptor theme = (ThemeAcceptor)i.next();
			/* calculate the number of skins for this theme, for use in atom link */
			try {
                this.skinCount = getSkinCount(theme, acceptor);
            } catch (DataBackendException e) {
                // use a count of zero if an error is thrown
                this.skinCount = 0;
                if(logger.isWarnEnabled()){
                    logger.warn( "generateThemeEntries",
                                 "Caught Exception ({0}, {1}) while getting skin count, ignoring",
                                /*0*/new Object[] { e.getClass().getName(),
                                                /*1*/e.getMessage() },
                                e);
                }
            }
			// The theme acceptor dispatches back to visitTheme on this visitor.
			theme.accept(this);
		}
	}
	
	/**
	 * For "collection" in any letter case, skips start themes and then takes up to num. With six
	 * themes, start 2 and num 3, the result is the themes at positions 2, 3 and 4; a start past
	 * the end gives an empty list. Any other id looks up one theme and gives a list of zero or
	 * one.
	 */
	private List<ThemeAcceptor> retrieveThemes(String themeId, int start, int num, ThemeModelAcceptor acceptor) {		  
		List<ThemeAcceptor> listThemes = new ArrayList<ThemeAcceptor>();
		Iterator iterator = null;
		
		/* start iterator at proper place within list */
		if ( themeId.equalsIgnoreCase( "collection" ) ) { 
			iterator = acceptor.themeIterator();
			// A null iterator gives an empty page.
			if (iterator == null) return listThemes;
		
			int currIndex = 0;
			while (currIndex < start && iterator.hasNext()) {
				currIndex++;
				iterator.next();
			}
			
			// Reset so that the counter now counts themes taken rather than themes skipped.
			currIndex = 0;
			while (iterator.hasNext() && currIndex < num) {
				listThemes.add( (ThemeAcceptor)iterator.next() );
				currIndex++;
			}
			
		} else {
			ThemeAcceptor theme = acceptor.locateTheme(themeId);
			if (theme != null) listThemes.add(theme);			
		}		
		
		return listThemes;
	}
	
	// now do the same but for skins
	
	private int getSkinCount(ThemeAcceptor theme,ThemeModelAcceptor acceptor) throws DataBackendException {		
		// Counts with a cap of 99999, so a theme with more skins reports 99999.
		return retrieveSkins(theme, "collection", 0, 99999, acceptor).size();		        
	}
	
	/**
	 * Same page selection as for themes, but over one theme's skins. Each skin's accept calls back
	 * visitSkin.
	 */
	private void generateSkinEntries(ThemeAcceptor theme, ThemeModelAcceptor acceptor) throws DataBackendException, ParseException {	
		/*
		 * SkinId could be:
		 * (1) the id of a single skin
		 * (2) "collection" specifying the whole collection
		 */
		List listSkins = retrieveSkins(theme, inputSource.getSkinId(), inputSource.getStart(), inputSource.getNum(), acceptor);		
		
		Iterator i = listSkins.iterator();
		while (i.hasNext()) {
			SkinAcceptor skin = (SkinAcceptor)i.next();	
			skin.accept(this);
		}
	}
	
	/**
	 * Returns the requested page of a theme's skins, or the single named skin, as a list.
	 */
	private List<SkinAcceptor> retrieveSkins(ThemeAcceptor theme, String skinId, int start, int num, ThemeModelAcceptor acceptor) throws DataBackendException {		
		SkinAcceptor skin;
		List<SkinAcceptor> listSkins = new ArrayList<SkinAcceptor>();		
		Iterator iterator = null;
		
		/* start iterator at proper place within list */
		if ( skinId.equalsIgnoreCase( "collection" ) ) { 
			if (acceptor == null && logger.isErrorEnabled()) {
				logger.error("retrieveSkins", "NULL MODEL");
			}
			iterator = acceptor.skinIterator(theme);
			if (iterator == null) return listSkins;
			
			// Starts at -1 and pre-increments, so currIndex ends equal to start only when start
			// skins were skipped. With five skins and start 2, two are skipped and currIndex ends
			// at 2. With one skin and start 2, the iterator runs out at currIndex 1 and the page
			// stays empty.
			int currIndex = -1;			
			while (++currIndex < start && iterator.hasNext())
				iterator.next();
			
			if (currIndex == start && iterator.hasNext() ) {
				// Starts at start-1 and pre-increments, so it takes indexes start through
				// start+num-1, which is at most num skins.
				int currIndex2 = (start-1);
				while (++currIndex2 < (start + num) && iterator.hasNext()) {
					skin = (SkinAcceptor)iterator.next();
					listSkins.add(skin);
				}
			}
			
		} else {
			// Looks up a single skin by id within the theme. The block below only builds trace
			// output; any exception in it is logged and swallowed, so the lookup result alone
			// decides the list.
			SkinAcceptor skin2 = acceptor.locateSkin(theme, skinId);
    		try{
    		    // Titles from all locales are concatenated for the trace message only.
    		    String title = "";
    		    Iterator iter = skin2.getLocales().iterator();
    		    while (iter.hasNext()) {
    		    	Locale loc = (Locale)iter.next();
	    		    title += skin2.getTitle(loc);
    		    }
    	        if (logger.isTraceDebugEnabled()) {
     	          logger.info( "retrieveSkins",
     	        	 	      "Skin: ({0}, {1}, {2})\n" +
     	        	 	      "URLS: ({3}, {4}, {5})",
     	        	 	     /*0*/ new Object[] { skin2.getObjectID().getIdentifier(),
     	        	 	          /*1*/ skin2.getObjectID().getUniqueName(),
     	        	 	          /*2*/ title,
     	        	 	      /*3,4,5*/ skin2.getContextRoot(),
     	        	 	         				 skin2.getResourceRoot(),
     	        	 	         				 skin2.getPreviewURL() } );
     	        }
    		}catch(Exception e){
    			if( logger.isErrorEnabled() )
    				logger.error( "retrieveSkins",
    								"exception: {0}",
    								/*0*/new Object[] { e.getMessage() },
    								e);
    		}

			// A skin that is not found gives an empty list.
			if (skin2 != null) listSkins.add(skin2);			
		}		
		
		return listSkins;
	}
	
	/**
	 * Writes the replies link to this theme's skin collection, for example
	 * ?uri=theme:id:collection@id:t1. Its thr:count comes from skinCount, which
	 * generateThemeEntries set before this theme's visit.
	 */
	private void handleRepliesLink(ThemeAcceptor acceptor) throws SAXException {
		atts.clear();
		atts.addAttribute("href",new StringBuilder("?uri=theme:id:collection@id:")
				          .append(acceptor.getObjectID().getIdentifier()).toString());
		atts.addAttribute("rel","replies");
		atts.addAttribute("type","application/atom+xml");
		atts.addAttribute("thr:count",String.valueOf(skinCount));

		atomHandler.startElement( "http://www.w3.org/2005/Atom", "link", "atom:link", atts );
		atomHandler.endElement( "http://www.w3.org/2005/Atom", "link", "atom:link" );
	}
	
	/**
	 * Caller is required to open and close the model:title or model:description element
	 */
	private void handleNLSString(String language, String value) throws SAXException{			
		// A null value writes nothing, so the caller's open element gets no entry for that locale.
		if( value != null ){
			atts.clear();
			atts.addAttribute( "xml:lang", language);
			atomHandler.startElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base", "nls-string", "base:nls-string", atts );
			atomHandler.text(value);
			atomHandler.endElement( "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base", "nls-string", "base:nls-string" );
		}
	}
	

}
