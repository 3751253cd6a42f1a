/*
 * Serves a list of themes as an Atom XML feed. It pairs a reusable SAX input source, which holds
 * one request's state, with a ThemeModelFeed reader that turns that state into the feed.
 * reset(context) must run before each parse: it loads the current theme model from the provider,
 * gives the context to the feed reader, and stores on the input source the request, the URI, the
 * target and user ids parsed from the URI, and any start/num paging values. getCreated fixes a
 * timestamp on its first call, and getExpiration adds a configurable number of minutes to it for
 * caching.
 */
package com.ibm.mm.framework.rest.theme;

import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.model.ThemeModel;
import com.ibm.mashups.model.provider.ThemeModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.theme.exception.ThemeRESTMalformedUriException;
import com.ibm.mm.framework.rest.theme.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ThemeXmlDataSource extends AbstractXmlDataSource {
    // Default expiration time in minutes
    private static final int DEFAULT_EXPIRATION_TIME = 30;

    /**
     * The same input source serves every request; reset clears it and fills it again, and
     * getInputSource returns it.
     */
    protected final ThemeInputSource iThemeInputSource;

    /**
     * The constructor always sets this to a ThemeModelFeed, so the cast in reset always succeeds.
     */
    protected final XMLReader iThemeXmlReader;

    private static final LogMgr logger = Log
            .get(ThemeXmlDataSource.class);

    private final ThemeModelProvider themeModelProvider;

    /**
     * Set once by the first getCreated call and kept for the object's lifetime, so the expiration
     * is measured from that moment and not from each call.
     */
    private Date creationDate = null;

    public ThemeXmlDataSource(ThemeModelProvider themeModelProvider,
            AtomXMLReaderFactory atomXMLFactory) throws SAXException {
        this.iThemeInputSource = new ThemeInputSource();
        this.iThemeXmlReader = new ThemeModelFeed(atomXMLFactory);
        this.themeModelProvider = themeModelProvider;
    }

    @Override
    public InputSource getInputSource() throws IOException {
        return iThemeInputSource;
    }

    @Override
    public XMLReader getXmlReader() throws IOException {
        return iThemeXmlReader;
    }

    public String getContentType() {
        return "application/atom+xml";
    }

    public void reset(Context context) {
        // Any failure while reading the URI for debug output is only logged here; the real read
        // further down throws instead.
        try {
            if (logger.isTraceDebugEnabled()) {
                logger.traceDebug("reset", "\n\nuri: " + context.getURIFromParameter());
            }
        } catch (Exception e) {
            logger.error("reset", "failed to get uri");
        }
        if (logger.isTraceDebugEnabled()) {
            StringBuilder s = new StringBuilder();
            Map<String, String[]> parameters = context.getParameters();

            for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
                s.append(entry.getKey() + ": ");

                if (entry.getValue() == null) {
                    s.append("NULL\n");
                } else {
                    for (String v : entry.getValue()) {
                        s.append(v + " ");
                    }

                    s.append("\n");
                }
            }

            logger.traceDebug("reset", s.toString());
        }

        // Clears the previous request's values before new ones are stored, because the input
        // source is reused.
        iThemeInputSource.reset();

        ThemeModel tmodel = themeModelProvider.getThemeModel();
        iThemeInputSource.setModel(tmodel);

        // The feed needs the context as well as the input source, so both sides of the parse see
        // the same request.
        ThemeModelFeed feed = (ThemeModelFeed) iThemeXmlReader;
        feed.setContext(context);

        iThemeInputSource.setHttpRequest(context.getRequest());

        // Get query parameters
        Map<String, String[]> urlParams = null;
        urlParams = context.getParameters();
        URI uri = null;
        try {
            uri = context.getURIFromParameter();
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is wrapped as unchecked, since reset declares no
            // exceptions.
            throw new RuntimeException(e);
        }

        iThemeInputSource.setUri(uri.toString());
        // parse out the id and user(for content)
        String[] targetIds = Utils.parseId(uri
                .toString());
        iThemeInputSource.setTargetIds(targetIds);
        
        try {
            // Only the first value of a repeated parameter is used. If setStart throws, the num
            // value is never applied, because both calls share this try block.
            String[] start = urlParams.get("start");
            if (start != null) {
                iThemeInputSource.setStart(start[0]);
            }
            String[] num = urlParams.get("num");
            if (num != null) {
                iThemeInputSource.setNum(num[0]);
            }
        } catch (ThemeRESTMalformedUriException ex) {
            // A malformed paging value is only traced; reset still completes, and the paging value
            // is not set.
            if (logger.isTraceDebugEnabled()) {
                logger.traceDebug("reset", "Caught: ", new Object[] {
                        ex.getMessage() });
                logger.traceDebug("reset", "Exception", ex);
            }
        }
    }

    @Override
    public String getCacheDirective() {
        // PUBLIC means it can be cached by anything
        return "public";
    }
    
    /**
     * Lazy creation means the first caller, often getExpiration, fixes the timestamp.
     */
    public Date getCreated() {
        if (creationDate == null) {
            creationDate = new Date();
        } 
        return creationDate;
    }

    public Date getExpiration() {
        String expirationStr = Platform.getInstance().getConfigService()
                .getString("themes.feed.expiration",
                        String.valueOf(DEFAULT_EXPIRATION_TIME));

        int expiration = DEFAULT_EXPIRATION_TIME;
        try {
            // A value that is not a number keeps the 30-minute default.
            expiration = Integer.valueOf(expirationStr);
        } catch (NumberFormatException e) {
            // keep the default expiration time
        }

        long currentTime = getCreated().getTime();

        // Multiply by 60 to go from minutes to seconds and again 1000 to get from seconds to milliseconds 
        return new Date(currentTime + expiration * 60 * 1000);
    }
    
    public Date getLastModified() {
        return null;
    }

    public void dispose() {
        // Nothing to dispose
    }

    public URI getURI() throws URISyntaxException {
        return null;
    }

    public Map<String, String[]> getParameters() {
        return null;
    }
}
