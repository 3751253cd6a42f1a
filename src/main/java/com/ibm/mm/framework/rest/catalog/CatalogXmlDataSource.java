package com.ibm.mm.framework.rest.catalog;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Localized;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.catalog.CatalogEntryNode;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.CatalogCategoryModel;
import com.ibm.mashups.model.CatalogEntryModel;
import com.ibm.mashups.model.provider.CatalogCategoryModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.LocaleUtil;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;
import com.ibm.mm.framework.rest.catalog.utils.Utils;
import com.ibm.mm.framework.util.StringUtil;
import com.ibm.mm.util.LocalHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CatalogXmlDataSource extends AbstractXmlDataSource {

    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor, "
            + ", "
            + "(C) 5724-U69 "
            + "Copyright Example Vendor Inc. 2008 - All Rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Example Vendor Inc.";

    protected final CatalogCategoryModelProvider iCatalogModelProvider;

    protected final CatalogInputSource iCatalogInputSource;

    protected final XMLReader iCatalogXmlReader;

    private static final String NO_CATALOG_WARN_MSG = "WARNING: target catalog not specified. Using default instead.";

    private static final Locale DEFAULT_LOCALE = LocaleUtil.getDefaultServerLocale();

    private static LogMgr logger = Log.get(CatalogXmlDataSource.class);

    protected IdentificationService idService = null;

    public CatalogXmlDataSource(CatalogCategoryModelProvider modelProvider, AtomXMLReaderFactory atomFactory) throws SAXException {
        iCatalogModelProvider = modelProvider;
        iCatalogInputSource = new CatalogInputSource();
        iCatalogXmlReader = new CatalogModelFeed(atomFactory);

    }

    /**
     * An injected service wins. Otherwise the first call caches the one from Activator, and later
     * calls reuse it.
     */
    private IdentificationService getService() {

        //Default idService if none is injected
        if (idService == null)
            idService = Activator.getIdentificationService();

        return idService;

    }

    /**
     * @return the inputSource
     */
    public InputSource getInputSource() throws IOException {
        return iCatalogInputSource;
    }

    /**
     * @return the xmlReader
     */
    public XMLReader getXmlReader() throws IOException {
        return iCatalogXmlReader;
    }

    public String getContentType() {
        return "application/atom+xml";
    }

    /**
     * Resets the input source for the given request context: target catalog, locale, paging and representation.
     * 
     * @param context
     *            the request context
     */
    public void reset(Context context) throws ObjectNotFoundException, CatalogRESTMalformedUrlException {

        // Cleared first because one input source is reused for every request this data source
        // handles.
        iCatalogInputSource.reset();

        // Determine the target catalog and entry ids from the request context
        String[] targetCatalog = Utils.getTargetCatalog(context);

        try {
            // A malformed URI parameter leaves reset as an unchecked RuntimeException.
            iCatalogInputSource.setUri(context.getURIFromParameter().toString());
        } catch (URISyntaxException e) {

           throw new RuntimeException(e);
        }

        CatalogCategoryModel catalogCategoryModel =
            iCatalogModelProvider.getCatalogCategoryModel(context.getRequest(), context.getResponse());
        // Locale: a request parameter wins; otherwise the locale of the HttpServletRequest is used,
        // falling back to the server default.
        iCatalogInputSource.setCatalogId(targetCatalog[0]);
        Map parameters = context.getParameters();
        HttpServletRequest request = context.getRequest();
        // Each parameter maps to a String array, and a missing key gives null.
        String[] repParams = (String[]) parameters.get("rep");
        String[] uriParams = (String[]) parameters.get("uri");
        String[] localeParams = (String[]) parameters.get("locale");
        String[] numParams = (String[]) parameters.get("num");
        String[] startParams = (String[]) parameters.get("start");

        if (localeParams != null && localeParams.length > 0) {
            // User passed in locale as a parameter, i.e ?locale=fr-FR use it, override the one provided in request
            if (logger.isTraceDebugEnabled()) {
                String msg = StringUtil.format("Locale ({0}) was passed in request parameters - using...", localeParams[0]);
                logger.traceDebug("reset", msg);
            }
            iCatalogInputSource.setLocale(localeParams[0]);

            // check for more in the parameter map
            if (1 < localeParams.length && logger.isTraceDebugEnabled()) {
                // Traces the extra values from the last down to index 1. Index 0 is the value
                // already applied.
                int i = localeParams.length;
                while (--i > 0) {
                    // At this point, we already have a locale, ditch the others for
                    // now but express a trace
                    String msg =
                        StringUtil.format("Locale has already been set, ignoring additional request param locale: {0}", localeParams[i]);
                    logger.traceDebug("reset", msg);
                }
            }
        } else {
            // user did not pass it as a parameter, use the one provided in the request object
            if (request.getLocale() != null) {
                iCatalogInputSource.setLocale(request.getLocale().toString());
            } else {
                if (logger.isWarnEnabled()) {
                    String msg = StringUtil.format("Locale not found, using default ({0})", DEFAULT_LOCALE);
                    logger.warn("reset", msg, null);
                }
                iCatalogInputSource.setLocale(DEFAULT_LOCALE.toString());
            }
        }

        // Runs after the locale is set, because the entry sort reads the locale from the input
        // source. targetCatalog[0] is the catalog id and targetCatalog[1] the entry id.
        setCatalogNodeList(catalogCategoryModel, getService().generateID(targetCatalog[0], null),
            numParams,
            startParams,
            getService().generateID(targetCatalog[1], null));

        
        iCatalogInputSource.setRequest(request);

        //parse the rep parameter
        if (repParams != null) {
            // Only the first rep value is used.
            iCatalogInputSource.setRep(repParams[0]);
        }
        // "full" is matched ignoring case, and only then is the number of root children recorded.
        if (iCatalogInputSource.getRep() != null && iCatalogInputSource.getRep().equalsIgnoreCase("full")) {
            // Only count all nodes for full reps
            ListModel children = catalogCategoryModel.getChildren(catalogCategoryModel.getRoot());
            int allNodesCount = children.size();
            iCatalogInputSource.setAllNodesCount(allNodesCount);
        }

    }

    /**
     * Fills the input source with the requested categories and catalog entries, applying paging to the entries.
     * 
     * @param catalogCategoryModel
     * @param categoryID
     * @param numParams
     * @param startParams
     * @param entryID
     * @throws ObjectNotFoundException
     */
    private void setCatalogNodeList(CatalogCategoryModel catalogCategoryModel, ObjectID categoryID,  String[] numParams,
        String[] startParams, ObjectID entryID) throws ObjectNotFoundException {

        // Process paging parameters if provided (num=xx&start=xx)
        int num = 0;
        int start = 0;

        // Get paging information
        if (numParams != null) {
            // Only the first num and start values are read. A non-numeric value throws
            // NumberFormatException out of reset.
            num = Integer.parseInt(numParams[0]);
            iCatalogInputSource.setNum(num);
        }
        if (startParams != null) {
            start = Integer.parseInt(startParams[0]);
            iCatalogInputSource.setStart(start);
        }

        // process the category node request
        if (categoryID != null && (entryID == null || !entryID.getIdentifier().equalsIgnoreCase("collection"))) {
            // If there is a category, add that category to the categories list
            CatalogCategoryNode node = (CatalogCategoryNode) catalogCategoryModel.getLocator().findByID(categoryID);
            // Reached when a category id exists and the entry id is absent or is not "collection"
            // in any case. A "collection" entry id lists every child of the root instead.
            iCatalogInputSource.addCategory(node);

        } else {
            // No category specified, get all the categories taxonomy for the given catalog and add those to the
            // categories list.
            ListModel children = catalogCategoryModel.getChildren(catalogCategoryModel.getRoot());
            iCatalogInputSource.setCategories(children);
        }

        //process the entries for that category
        if (entryID != null && !entryID.getIdentifier().equalsIgnoreCase("collection")) {
            // Process the entry node request, look up the entry under all the categories relevant to the catalog
            List categories = iCatalogInputSource.getCategories();
            // An entry found under several categories is added once for each category that holds
            // it.
            for (int i = 0; i < categories.size(); i++) {
                CatalogEntryModel entries =
                    catalogCategoryModel.getCatalogEntryModel((CatalogCategoryNode) categories.get(i));
                CatalogEntryNode node = (CatalogEntryNode) entries.getLocator().findByID(entryID);
                if (node != null) {
                    iCatalogInputSource.addCatalogNode(node);
                }
            }
        } else if (num > 0) {
            // There are no specified Entry, look up all entries under this Category
            List cn = new ArrayList();
            List mergedCategories = iCatalogInputSource.getCategories();
            int resultCount = 0;
            
            for (Iterator it1 = mergedCategories.iterator(); it1.hasNext();) {
                CatalogCategoryNode catNode = (CatalogCategoryNode) it1.next();

                // With no category id, every category is used. Otherwise only categories whose
                // identifier matches are used, ignoring case.
                if (categoryID == null || catNode.getObjectID().getIdentifier().equalsIgnoreCase(categoryID.getIdentifier())) {
                    // ADD all the entries for all the relevant categories of a catalog to the cn list!
                    CatalogEntryModel entryModel = catalogCategoryModel.getCatalogEntryModel(catNode);

                    // Skip categories without an entry model
                    if (entryModel == null)
                        continue;
                    
                    // Counts every entry of the matching categories before paging, so the node
                    // count is the total and not the size of the page.
                    resultCount = resultCount + entryModel.size();
                    
                    Iterator it = entryModel.iterator();
                    while (it.hasNext()) {
                        CatalogEntryNode node = (CatalogEntryNode) it.next();
                        cn.add(node);
                    }
                }
            }

            //sort the entries according to their title in preferred locale
            try {
                // If sorting throws, the entries keep the order they were collected in and paging
                // still goes ahead.
                Collections.sort(cn, new LocaleNodeByTitleComparator(iCatalogInputSource.getLocale()));
            } catch (Exception e) {
            }
            
            // Apply paging to the sorted entries
            List subcn = new ArrayList();
            Iterator it = cn.iterator();
            int idx;
            // Last index of the page, inclusive. For example, start=10 and num=5 give end=14, so
            // the entries at indexes 10 to 14 (five entries) are kept.
            int end = Math.abs(start + num - 1);
            // Skips the first start entries. A start past the end of the list yields an empty
            // page.
            for (idx = 0; idx < start && it.hasNext(); idx++)
                it.next();
            for (; it.hasNext() && idx <= end; idx++)
                subcn.add((CatalogEntryNode) it.next());

            iCatalogInputSource.setCatalogNodes(subcn);
            iCatalogInputSource.setNodeCount(resultCount);
        }
    }

    /**
     * No caching.
     */
    public Date getExpiration() {
        return null;
    }

    /**
     * @return null. No parameters.
     */
    public Map<String, String[]> getParameters() {
        return null;
    }

    /**
     * @return null.
     */
    public URI getURI() throws URISyntaxException {
        return null;
    }

    public Date getCreated() {
        return null;
    }

    public Date getLastModified() {
        return null;
    }

    public void dispose() {
    }

    public static class LocaleNodeByTitleComparator implements Comparator {
        private Locale locale;

        private Collator collator;

        public LocaleNodeByTitleComparator(Locale loc) {
            locale = loc;
            // The collator follows the comparator's locale, so titles sort by that locale's rules
            // rather than by code points.
            collator = Collator.getInstance(locale);
        }

        public int compare(Object arg1, Object arg2) {
            if (arg1 instanceof Localized && arg2 instanceof Localized) {
                Localized n1 = (Localized) arg1;
                Localized n2 = (Localized) arg2;
                // Each title is read in the locale that LocalHelper.fallback picks from the node's
                // own locales for the requested one.
                String s1 = n1.getTitle(fallback(n1, locale));
                String s2 = n2.getTitle(fallback(n2, locale));
                return collator.compare(s1, s2);
            }
            // These Comparators are not orthogonal to Object#equals(Object) so this
            // may violate the Comparator#compare(Object,Object) constraints!!
            return 0;
        }

        public static Locale fallback(Localized localized, Locale locale) {

            return LocalHelper.fallback(localized.getLocales(), locale);
        }

    }

}
