/*
 * Turns a theme model into an Atom feed emitted as SAX events, with this class acting as an
 * XMLReader. parse takes a ThemeInputSource, registers this reader as the content handler of the
 * DefaultAtomContentHandler, and writes the document and feed headers. It then branches to
 * handleThemes when no skin id is set, or to handleSkins otherwise. Each branch writes a next or
 * self link, an app:collection element carrying a thr:count, and one entry per theme or skin,
 * picked by start/num paging and sorted. The shared attributes object is cleared and refilled
 * before every element that uses it, so element writes must not interleave.
 */
package com.ibm.mm.framework.rest.theme;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.TimeStamped;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.exceptions.ModelException;
import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.theme.Skin;
import com.ibm.mashups.theme.Theme;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.theme.visitor.ThemeFeedGeneratorVisitorImpl;
import com.ibm.mm.framework.rest.theme.visitor.ThemeModelAcceptor;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.Constants;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ThemeModelFeed extends XMLReaderBase {
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp" + ", " + //$NON-NLS-1$ //$NON-NLS-2$
		", " + //$NON-NLS-1$ //$NON-NLS-2$
		"(C) 5724-U69 Copyright Example Corp. 2008" + " - All Rights reserved. US Government Users Restricted Rights" + " - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Orders skins by casting each one to Comparable. A skin that is not Comparable throws
	 * ClassCastException, which generateSkinEntries swallows, so the list keeps its retrieval
	 * order.
	 */
	class SkinComparator implements Comparator<Skin> {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Skin obj1, Skin obj2) {
			return ((Comparable) obj1).compareTo(obj2);
		}
	}

	/**
	 * Same cast-based ordering for themes, used by generateThemeEntries, which also swallows sort
	 * failures.
	 */
	class ThemeComparator implements Comparator<Theme> {
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(Theme obj1, Theme obj2) {
			return ((Comparable) obj1).compareTo(obj2);
		}
	}

	/**
	 * Every feed event goes through this handler. It is created once per instance, so one
	 * ThemeModelFeed can build only one stream at a time.
	 */
	protected final DefaultAtomContentHandler atomHandler;

	// to avoid allocations
	protected final AttributesImpl attributes = new AttributesImpl();
	
	private static final String THEME_MODEL_ID = "com.ibm.mm.framework.model.theme";//$NON-NLS-1$

	private static final String LOGGING_RESOURCE_BUNDLE = "com.ibm.mm.framework.rest.resources.Messages"; //$NON-NLS-1$
	
	// The logger for this class
	private static final LogMgr logger = Log.get(LOGGING_RESOURCE_BUNDLE, ThemeModelFeed.class);

	/**
	 * Taken from the input source at the start of parse and read by every count and retrieval
	 * helper afterwards.
	 */
	private ThemeModel model;
	private Context context;
	
	private final Comparator<Theme> comparatorThemes = new ThemeComparator();
	private final  Comparator<Skin> comparatorSkins = new SkinComparator();

	/**
	 * Filled lazily by getService on first use and then reused.
	 */
	protected IdentificationService idService;

	public ThemeModelFeed(AtomXMLReaderFactory readerFactory)
		throws SAXException
	{
		// A SAXException from the factory is passed on to the caller unchanged.
		this.atomHandler = readerFactory.createAtomContentHandler();
	}

	void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Alternative path that hands feed generation to a visitor instead of the handle methods, and
	 * it does not itself call startDocument or startFeed. A ParseException from the visitor is
	 * wrapped in a SAXException.
	 */
	public void badparse(InputSource input) throws SAXException, IOException {
		// an input source is mandatory
		checkPrereqs(input);
		ThemeInputSource modelInput = (ThemeInputSource)input;
		ThemeModelAcceptor tma = new ThemeModelAcceptor(modelInput);
		atomHandler.setContentHandler(this);
		
		ThemeFeedGeneratorVisitorImpl fgv = new ThemeFeedGeneratorVisitorImpl(atomHandler, context, modelInput);
		try {
			// generate the feed via the visitor
			tma.accept(fgv);
		} catch (ParseException e)
		{
			throw new SAXException(e);
		}
	}
	
	/**
	 * Each check only logs at error level and none of them stops the call, so the casts in the
	 * caller still run. The trace line casts the input to ThemeInputSource whenever trace
	 * debugging is on.
	 */
	private void checkPrereqs(InputSource input) {
		if (atomHandler == null && logger.isErrorEnabled()) {
			logger.error("checkPrereqs", "NULL ATOM HANDLER");
		}
		if (context == null && logger.isErrorEnabled()) {
			logger.error("checkPrereqs", "NULL CONTEXT");
		}
		if (input == null && logger.isErrorEnabled()) {
			logger.error("checkPrereqs", "NULL INPUT SOURCE");
		}
		if (input instanceof ThemeInputSource == false &&
			logger.isErrorEnabled())
		{
			logger.error("checkPrereqs", "WRONG INPUT SOURCE");
		}
		if (logger.isTraceDebugEnabled())
			logger.traceDebug("checkPrereqs", "URI: {0}", new Object[] { ((ThemeInputSource) input).getUri() });
	}

	/**
	 * @throws SAXException 
	 * 
	 */
	private void addNamespaces() throws SAXException {
		// The prefixes must be declared before startFeed so that qualified names used later, such
		// as thr:count, app:collection and model:theme, resolve.
		atomHandler.startPrefixMapping("atom", "http://www.w3.org/2005/Atom"); //$NON-NLS-1$ //$NON-NLS-2$
		atomHandler.startPrefixMapping("thr", "http://purl.org/syndication/thread/1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		atomHandler.startPrefixMapping(
			"model", //$NON-NLS-1$
			"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements"); //$NON-NLS-1$
		atomHandler.startPrefixMapping(
			"app", //$NON-NLS-1$
			"http://www.w3.org/2007/app"); //$NON-NLS-1$
	}

	/**
	 * The feed id is the request uri, the title is fixed, and the updated time is the moment of
	 * generation, not a model timestamp.
	 */
	private void handleGeneralProperties(String uri) throws SAXException {
		atomHandler.atomId(uri);
		atomHandler.atomTitle("Theme Model Feed");//$NON-NLS-1$
		atomHandler.atomUpdated(System.currentTimeMillis());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
	 */
	public void parse(InputSource input) throws SAXException, IOException {
		// Order matters: the model must be stored and the handler wired before any event is sent,
		// and endFeed must come before endDocument.
		checkPrereqs(input);
		assert atomHandler != null;
		assert input instanceof ThemeInputSource;

		ThemeInputSource modelInput = (ThemeInputSource) input;
		model = modelInput.getModel();
		// Must happen before startDocument so that the first event already reaches this reader.
		atomHandler.setContentHandler(this);

		// start content
		atomHandler.startDocument();

		// headline
		addNamespaces();
		atomHandler.startFeed();

		String uri = modelInput.getUri();
		
		// feed title
		handleGeneralProperties(uri);
		
		// Picks the listing. For example, ids {"collection", null} list all themes, while {"t1",
		// "collection"} list the skins of theme t1.
		if(modelInput.getSkinId() == null)
			handleThemes(modelInput, uri);
		else
			handleSkins(modelInput, uri);
		
		// finish the content
		atomHandler.endFeed();
		atomHandler.endDocument();
	}

	/**
	 * @param uri
	 * @throws SAXException 
	 */
	private void handleThemes(ThemeInputSource modelInput, String uri) throws SAXException {
		// Total number of themes reported in thr:count, not the number of entries on this page.
		int count = 0;
		// Requires setHttpRequest to have been called; the theme id checked next must be non-null
		// for equalsIgnoreCase. The request URL is the base of every link.
		final String requestUrl = modelInput.getHttpRequest().getRequestURL().toString();
		
		// add a link for the collection first
		if (modelInput.getThemeId().equalsIgnoreCase("collection"))
		{
			// calculate the next start value
			int next = modelInput.getStart()+modelInput.getNum();
			// The next link uses start+num. For example, start 0 and num 10 give
			// "?uri=theme:id:collection&start=10&num=10". It is written regardless of how many
			// themes remain.
			StringBuilder b = new StringBuilder();
			b.append(requestUrl).append("?uri=theme:id:collection") //$NON-NLS-1$
				.append("&").append("start").append("=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(next)
				.append("&").append("num").append("=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(modelInput.getNum());
			atomHandler.atomLink(b.toString(), "next", //$NON-NLS-1$
				"application/atom+xml", null, null, null); //$NON-NLS-1$
		}
		else {
			// add just a 'self' link
			atomHandler.atomLink(requestUrl+"?uri="+uri, "self",  //$NON-NLS-1$
				"application/atom+xml", null, null, null); //$NON-NLS-1$
		}

		// get the theme count
		count = getThemeCount();
		
		// The collection element describes the whole set: its href repeats the request uri and its
		// thr:count holds model.size().
		attributes.clear();
		attributes.addAttribute("href", "?uri="+uri); //$NON-NLS-1$ //$NON-NLS-2$
		attributes.addAttribute("thr:count", String.valueOf(count)); //$NON-NLS-1$
		atomHandler.startElement("http://www.w3.org/2007/app", "collection", "app:collection", attributes);//$NON-NLS-1$
		atomHandler.atomTitle("Collection of Themes"); //$NON-NLS-1$
		atomHandler.endElement("http://www.w3.org/2007/app", "collection", "app:collection"); //$NON-NLS-1$

		generateThemeEntries(modelInput);
	}

	/**
	 * @throws SAXException 
	 * 
	 */
	private void generateThemeEntries(ThemeInputSource modelInput) throws SAXException {
		// The themes are fetched one page at a time by retrieveThemes, so only entries from start
		// to start+num-1 are written.
		final String requestUrl = modelInput.getHttpRequest().getRequestURL().toString();
		// the themes to list
		List<Theme> themeNodes = retrieveThemes(modelInput.getThemeId(), modelInput.getStart(), modelInput.getNum());

		// sort items
		if (themeNodes != null && themeNodes.size() > 1) {
			// Any exception from sorting is ignored and not logged, leaving the list in iterator
			// order.
			try {
				Collections.sort(themeNodes, comparatorThemes);
			} catch (Exception weDontCare) {
				// nor log
			}
		}

		// retrieveThemes never returns null, so the loop needs no null check even though the sort
		// guard has one.
		for(int i=0; i< themeNodes.size(); ++i)
		{
			int count;  
			Theme tn = themeNodes.get(i);
			// Each entry holds an id, an updated time, a title, application/xml content with
			// model:theme, a self link and a related link to the theme's skins.
			atomHandler.startEntry();
			
			// Entry id and title both use the object identifier. For example, theme t1 gets the id
			// "theme:id:t1".
			atomHandler.atomId("theme:id:"+tn.getObjectID().getIdentifier());
			handleDecoration(tn);
			atomHandler.atomTitle(tn.getObjectID().getIdentifier());
			atomHandler.startContent("application/xml",  null);
			atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "theme",  "model:theme", null);
			handleLocalized(tn);
			
			attributes.clear();
			attributes.addAttribute("model:rel", "baseUrl"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// getContextRoot may throw ModelException, which aborts the feed as a
				// SAXException. The href always gets a trailing "/".
				attributes.addAttribute("model:href", tn.getContextRoot()+"/"); //$NON-NLS-1$
			} catch (ModelException e) {
				throw new SAXException(e);
			}
			atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", attributes);
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link");
			
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "theme", "model:theme");
			atomHandler.endContent();
			
			// The self link addresses this single theme so that a client can fetch it alone.
			atomHandler.atomLink(requestUrl+"?uri="+"theme:id:"+tn.getObjectID().getIdentifier(), "self",  
					"application/atom+xml", null, null, null);
			count = 0;
			try {
				// A failure while counting skins is logged as a warning and the entry is still
				// written, with a count of 0.
				count = getSkinCount(tn);
			} catch (Exception e) {
				if (logger.isWarnEnabled())
					logger.warn("generateThemeEntries", "Caught Exception ({0}, {1}) while getting skin count, ignoring", new Object[] { e.getClass().getName(), e.getMessage() }, e);
			}
			// Written after the self link, inside the same entry.
			handleRelatedLink(tn, count);
			atomHandler.endEntry();

		}		
	}

	public void handleDecoration(Decoration d) throws SAXException
	{
		// handleIdentifiable writes nothing, so decoration currently adds only the updated
		// timestamp.
		handleIdentifiable(d);
		handleTimeStamped(d);
	}

	public void handleIdentifiable(Identifiable ident)
	{
	}

	public void handleTimeStamped(TimeStamped ts) throws SAXException
	{
		// Falls back to the current time when no last-modified value exists, because every entry
		// needs an updated element.
		if(ts.getLastModified() != null)
		{
			atomHandler.atomUpdated(ts.getLastModified());
		}
		else
		{
			atomHandler.atomUpdated(System.currentTimeMillis());
		}
	}

	public void handleLocalized(Localized localized) throws SAXException
	{
		// Writes all titles first and then all descriptions. Each wrapper element is opened only
		// when at least one locale has non-null text, so an object with no titles produces no
		// empty model:title. A null locale collection produces no output.
		boolean titleOpened = false;
		final Collection locales = localized.getLocales();
		// suppress errors if the localized descs and locales are empty
		if(locales != null)
		{
			for(Iterator<Locale> it=locales.iterator(); it.hasNext(); )
			{
				Locale locale = it.next();
				String title = localized.getTitle(locale);
				if (title != null) {
					if (!titleOpened) {
						atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "title", "model:title", Constants.NULL_ATTRS ); //$NON-NLS-1$
						titleOpened = true;
					}
					handleNLSString(locale.toString(), title);
				}
			}
			if (titleOpened) {
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "title", "model:title"); //$NON-NLS-1$
				titleOpened = false;
			}
			
			boolean descriptionOpened = false;
			// The locales are fetched a second time for the description pass instead of reusing
			// the earlier collection.
			for(Iterator<Locale> it=localized.getLocales().iterator(); it.hasNext(); )
			{
				Locale locale = it.next();
				String description = localized.getDescription(locale);
				if (description != null) {
					if (!descriptionOpened) {
						atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "description", "model:description", Constants.NULL_ATTRS); //$NON-NLS-1$
						descriptionOpened = true;
					}
					handleNLSString(locale.toString(), description);
				}
			}
			if (descriptionOpened)
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "description", "model:description"); //$NON-NLS-1$
		}
	}

	/**
	 * @param locale
	 * @param string
	 * @throws SAXException 
	 */
	private void handleNLSString(String locale, String string) throws SAXException {
		// The xml:lang value is Locale.toString, so a US English locale yields "en_US" rather than
		// "en-US".
		if (string != null) {
			attributes.clear();
			attributes.addAttribute("xml:lang", locale);//$NON-NLS-1$
			atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base", "nls-string", "base:nls-string", attributes);
			atomHandler.text(string);
			atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base", "nls-string",  "base:nls-string");
		}
	}

	/**
	 * @throws SAXException 
	 * 
	 */
	private void handleRelatedLink(Theme tn, int count) throws SAXException {
		attributes.clear();
		// Points to the skin collection of this theme. For example, theme t1 gives
		// "?uri=theme:id:collection@id:t1", with thr:count holding the number of skins.
		attributes.addAttribute("href", "?uri=theme:id:collection@id:"+tn.getObjectID().getIdentifier());
		attributes.addAttribute("rel", "related");
		attributes.addAttribute("type", "application/atom+xml");
		// add number of children skins
		attributes.addAttribute("thr:count", String.valueOf(count));//$NON-NLS-1$
		atomHandler.startElement("http://www.w3.org/2005/Atom", "link", "atom:link", attributes); //$NON-NLS-1$
		atomHandler.endElement("http://www.w3.org/2005/Atom", "link", "atom:link"); //$NON-NLS-1$
	}

	/**
	 * @param uri
	 * @throws SAXException 
	 */
	private void handleSkins(ThemeInputSource modelInput, String uri) throws SAXException {
		// Same link logic as handleThemes, but keyed on the skin id and scoped to one theme.
		final String requestUrl = modelInput.getHttpRequest().getRequestURL().toString();
		int count = 0;
		
		// add a link for the collection first
		if (modelInput.getSkinId().equalsIgnoreCase("collection"))
		{
			// calculate the next start value
			int next = modelInput.getStart()+modelInput.getNum();
			// For example, theme t1 with start 0 and num 5 gives
			// "?uri=theme:id:collection@id:t1&start=5&num=5".
			StringBuilder b = new StringBuilder();
			b.append(requestUrl).append("?uri=theme:id:collection@id:") //$NON-NLS-1$
				.append(modelInput.getThemeId())
				.append("&").append("start").append("=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(next)
				.append("&").append("num").append("=") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(modelInput.getNum());
			atomHandler.atomLink(b.toString(), "next", //$NON-NLS-1$
				"application/atom+xml", null, null, null); //$NON-NLS-1$
		}
		else {
			// add just a 'self' link
			atomHandler.atomLink(requestUrl+"?uri="+uri, "self",  //$NON-NLS-1$
				"application/atom+xml", null, null, null); //$NON-NLS-1$
		}

		// get the skin count
		try {
			// The parent theme is found by an id generated from the theme identifier. Any
			// exception in this block, from lookup to entry generation, becomes a SAXException.
			Theme tn = (Theme) model.getLocator().findByID(getService().generateID(modelInput.getThemeId(), null));
	  		 
			count = getSkinCount(tn);
		
			attributes.clear();
			attributes.addAttribute("href", "?uri="+uri); //$NON-NLS-1$ //$NON-NLS-2$
			attributes.addAttribute("thr:count", String.valueOf(count)); //$NON-NLS-1$
			atomHandler.startElement("http://www.w3.org/2007/app", "collection", "app:collection", attributes);//$NON-NLS-1$
			atomHandler.atomTitle("Collection of Skins"); //$NON-NLS-1$
			atomHandler.endElement("http://www.w3.org/2007/app", "collection", "app:collection"); //$NON-NLS-1$
	
			generateSkinEntries(modelInput);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * @param modelInput 
	 * 
	 */
	private void generateSkinEntries(ThemeInputSource modelInput) throws SAXException {
		try {
			// Looks the parent theme up again instead of receiving it from handleSkins.
			Theme tn = (Theme) model.getLocator().findByID(getService().generateID(modelInput.getThemeId(), null));
			List<Skin> skinNodes = retrieveSkins(tn, modelInput.getSkinId(), modelInput.getStart(), modelInput.getNum());
	
			// sort items
			if (skinNodes != null && skinNodes.size() > 1) {
				try {
					Collections.sort(skinNodes, comparatorSkins);
				} catch (Exception weDontCare) {
					// nor log
				}
			}
	
			for(int i=0; i< skinNodes.size(); ++i)
			{
				Skin skinNd = skinNodes.get(i); 
				atomHandler.startEntry();
				
				// The entry id combines skin and theme. For example, skin s1 of theme t1 gives
				// "theme:id:s1@id:t1", matching the self link built below.
				atomHandler.atomId("theme:id:"+skinNd.getObjectID().getIdentifier()+"@id:"+modelInput.getThemeId());
				handleDecoration(skinNd);
				atomHandler.atomTitle(skinNd.getObjectID().getIdentifier());
				atomHandler.startContent("application/xml",  null);
				atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "skin",  "model:skin", null);
				handleLocalized(skinNd);
				
				// context root
				attributes.clear();
				attributes.addAttribute("model:rel", "baseUrl"); //$NON-NLS-1$ //$NON-NLS-2$
				if (logger.isTraceDebugEnabled())
					logger.traceDebug("generateSkinEntries", "SKIN: ({0}, {1}), (context root: {2}, resource root: {3}, preview: {4})", new Object[] { skinNd.getObjectID().getIdentifier(), skinNd.getObjectID().getUniqueName(), skinNd.getContextRoot(), skinNd.getResourceRoot(), skinNd.getPreviewURL() });
				attributes.addAttribute("model:href", skinNd.getContextRoot()+"/"); //$NON-NLS-1$
				atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", attributes);
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link");
				
				// previewUrl
				if (skinNd.getPreviewURL() != null) {
					attributes.clear();
					attributes.addAttribute("model:rel", "previewUrl"); //$NON-NLS-1$ //$NON-NLS-2$
					attributes.addAttribute("model:href", skinNd.getPreviewURL());
					atomHandler.startElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link", attributes);
					atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "link", "model:link");
				}
	
				atomHandler.endElement("http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements", "skin", "model:skin");
				atomHandler.endContent();
				
				StringBuilder buf = new StringBuilder();
				final String requestUrl = modelInput.getHttpRequest().getRequestURL().toString();
				buf.append(requestUrl).append("?uri=").append("theme:id:") //$NON-NLS-1$ //$NON-NLS-2$
					.append(skinNd.getObjectID().getIdentifier())
					.append("@id:") //$NON-NLS-1$
					.append(modelInput.getThemeId());
					
				atomHandler.atomLink(buf.toString(), "self",  
						"application/atom+xml", null, null, null);
				// thr:in-reply-to ties each skin entry back to its parent theme, both by ref and
				// by a relative href.
				attributes.clear();
				attributes.addAttribute("ref", "theme:id:"+modelInput.getThemeId());
				attributes.addAttribute("href", "?uri=theme:id:"+modelInput.getThemeId());
				attributes.addAttribute("type", "application/atom+xml");
				atomHandler.startElement("http://purl.org/syndication/thread/1.0", "in-reply-to", "thr:in-reply-to", attributes); //$NON-NLS-1$
				atomHandler.endElement("http://purl.org/syndication/thread/1.0", "in-reply-to", "thr:in-reply-to"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				atomHandler.endEntry();
	
			}
		} catch (Exception e) {
			// Any failure while listing skins aborts the feed as a SAXException.
			throw new SAXException(e);
		}
	}

	private int getThemeCount() {
		// Counts every theme in the model regardless of paging.
		return model.size();
	}

	/**
	 * Get the skin count directly from the model.
	 * 
	 * @param tn
	 * @return
	 */
	private int getSkinCount(Theme tn) {
		// Counts every skin of the given theme through its skin model, regardless of paging.
		return model.getSkinModel(tn).size();
	}
	
	/**
	 * @param themeId
	 * @return
	 */
	private List<Theme> retrieveThemes(String themeId, int start, int num) {
		List<Theme> list = new ArrayList<Theme>();

		// Paging trace: for themes A to F with start 2 and num 3, A and B are skipped and C, D, E
		// are copied. A start past the end gives an empty list.
		if (themeId.equalsIgnoreCase("collection")) {
			
			// get all the themes
			Iterator<Theme> iter = model.iterator();

			//just move iterator to the start position
			int i = 0; 
			while(i < start && iter.hasNext())
			{
				iter.next();
				++i;
			}
			
			// now transcribe the iterator into the list by copying the themes
			i = 0;
			while(iter.hasNext() && i < num)
			{
				list.add(iter.next());
				++i;
			}
		}
		else {
			// get the provided theme.
			final Theme theme = (Theme) model.getLocator().findByID(getService().generateID(themeId, themeId));
			if(theme != null)
				list.add(theme);
		}
		
		return list;
	}

	/**
	 * @param theme
	 * @param skinIdentifier
	 * @param start 
	 * @param num 
	 * @return
	 * @throws DataBackendException 
	 */
	private List<Skin> retrieveSkins(Theme theme, String skinIdentifier, int start, int num) throws DataBackendException {
		List<Skin> list = new ArrayList<Skin>();

		if (skinIdentifier.equalsIgnoreCase("collection")) {

			// Only logs; execution continues to the next line either way.
			if (model == null && logger.isErrorEnabled())
				logger.error("retrieveSkins", "NULL MODEL");
			Iterator<Skin> iter = model.getSkinModel(theme).iterator(); 
			
			// Starting at -1 with a pre-increment leaves i equal to start only when start items
			// could be skipped. For example, with start 2: i becomes 0 and skips, 1 and skips,
			// then 2 stops. If the skins run out earlier, i stays below start and the list stays
			// empty.
			int i = -1;
			while(++i < start && iter.hasNext()) {
				iter.next();
			}
			
			if (i == start && iter.hasNext()) {
				
				// i counts on from start, so at most num skins are copied, ending before index
				// start+num.
				while(i < start+num && iter.hasNext()) {
					list.add(iter.next());
					++i;
				}
			}
		}
		else {
			// A single skin is looked up in the theme's own skin model. If it is not found, the
			// list stays empty.
			final Skin skin = (Skin) model.getSkinModel(theme).getLocator().findByID(getService().generateID(skinIdentifier, null));
			if(skin != null)
				list.add(skin);
		}
		
		return list;
	}
	
	private IdentificationService getService()
	{
		// The service is fetched once and cached in the protected field for later calls.
		if (idService == null) {
			idService = Activator.getIdentificationService();
		}
		return idService;
	}

}
