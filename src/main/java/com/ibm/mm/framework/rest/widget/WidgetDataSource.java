/*
 * Builds widget or page embedding output by including a JSP into a caller's writer. reset reads
 * the request context: it takes the mode from the text after the first colon of the uri parameter,
 * picks page type when a pid comes with html mode, and fills size, scrollbar, framework and
 * p_-prefixed preferences, using defaults where parameters are absent. write copies these values
 * onto request attributes and includes /jsps/<type>_<mode>.jsp2 through ResponseWrapper, so the
 * JSP's output lands in the given writer. reset must run before write or getContentType, and
 * dispose drops the request-bound references.
 */
package com.ibm.mm.framework.rest.widget;

import com.ibm.mashups.rest.CharDataSource;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.InvalidParameterException;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;
import com.ibm.mm.framework.rest.exception.MalformedUrlException;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetDataSource implements CharDataSource {

	private static final String MODE_HTML = "html";
	private static final String MODE_JS = "js";
	
	private static final String  TYPE_WIDGET = "widget";
	private static final String  TYPE_PAGE = "page";
	
	private static LogMgr logger = Log.get(WidgetDataSource.class);

	private URI uri;
	private Map<String, String[]> parameters;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String mode; 
	private String type;
	private String url;
	private String pid;
	private Map<String, String> preferences;
	private String w;
	private String h;
	private String scrollbar;
	private String framework;
	

	public WidgetDataSource() {
	}

	/**
	 * Throws InvalidParameterException when the uri parameter is missing or cannot be parsed, and
	 * MalformedUrlException when the mode is neither html nor js, the url parameter is missing, or
	 * a redirect fails.
	 */
	public void reset(Context context) throws MalformedUrlException {
		try {
			uri = context.getURIFromParameter();
		} catch (URISyntaxException e) {
			throw new InvalidParameterException(e, "uri");
		}
		parameters = context.getParameters();
		request = context.getRequest();
		response = context.getResponse();
		
		String[] uriParms = parameters.get("uri");
		if (uriParms == null)
			throw new InvalidParameterException("uri");

		String localMode = "";
		// This local uri hides the field and reads only the first value; for example "x:html"
		// splits into two parts and yields mode html, while "x" alone leaves the mode empty and
		// fails the check below.
		String uri = uriParms[0];

		if (uri != null) {
			String[] components = uri.split(":");
			if (components.length > 1)
				localMode = components[1];
		}

		if ( MODE_HTML.equals(localMode) || MODE_JS.equals(localMode) ) {
			mode = localMode;
		} else {
			throw new MalformedUrlException();
		}

		String[] param;

		param = parameters.get("pid");
		if (param != null)
			pid  = param[0];

		type = TYPE_WIDGET;

		// A pid together with html mode selects page embedding; a public request is first
		// redirected to the private entry point with the same query string, after which the method
		// goes on to set the type.
		if (pid != null && MODE_HTML.equals(mode) ) {

			if (context.isRequestPublic()) {
				String targetResourceStr = request.getContextPath() + context.getPrivateEntryPoint() + "?" + request.getQueryString();
				if (logger.isTraceDebugEnabled()) 
					logger.traceDebug("reset", "public request, redirecting to private part [{0}]", new Object[] {targetResourceStr});
				try {
					response.sendRedirect(targetResourceStr);
				} catch (IOException e) {
					throw new MalformedUrlException(e);
				}
			}

			type = TYPE_PAGE;

		}

		param = parameters.get("url");
		if (param  == null)
			throw new MalformedUrlException();
		url = param[0];

		// Width and height defaults depend on pid: 400 by 500 without one, 750 by 850 with one,
		// whatever the mode.
		param = parameters.get("w");
		if (param != null)
			w = param[0];
		else 
			w = (pid == null) ? "400" : "750";

		param = parameters.get("h");
		if (param != null)
			h = param[0];
		else 
			h = (pid == null) ? "500" : "850";

		param = parameters.get("sb");
		if (param != null)
			scrollbar = param[0];
		else 
			scrollbar = "no";

		// Without an fw parameter, the framework is light for widget requests and full when a pid
		// is present.
		param = parameters.get("fw");
		if (param != null)
			framework = param[0];
		else if (pid == null)
			framework = "light";
		else 
			framework = "full";


		/* collect preferences/attributes */
		preferences = new ItemSetMap<String, String>("attributes");

		// Each p_ parameter becomes a preference keyed without the prefix, so p_color=red stores
		// color=red; only its first value is kept.
		for (String name : parameters.keySet()) {
			if (name.startsWith("p_")) {
				String p = name.substring("p_".length());
				preferences.put(p, parameters.get(name)[0]);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.mashups.rest.CharDataSource#write(java.io.Writer)
	 */
	public Writer write(Writer writerParm) throws IOException {
		
		// The content type is set on the real response before the wrapper is created, matching
		// what getContentType reports.
		if (MODE_HTML.equals(mode)) {
            response.setContentType("text/html");
		} else if (MODE_JS.equals(mode)) {
            response.setContentType("text/javascript");
		}
		
		/*
		 * Redirect output of the included JSP to the given writer
		 */
		ResponseWrapper rsw = new ResponseWrapper(response, writerParm);

		String extension = ".jsp2";

		if (logger.isTraceDebugEnabled()) 
			logger.traceDebug("write", "Access to embedding content handler requesting {0} embedding using {1} mode and {2} as extension", new Object[]{type, mode, extension});
		
		// For example, type page with mode html resolves to /jsps/page_html.jsp2.
		RequestDispatcher dispatcher = request.getRequestDispatcher("/jsps/" +  type + "_" + mode + extension);

		request.setAttribute("w", w);
		request.setAttribute("h", h);
		request.setAttribute("url", url);
		request.setAttribute("scrollbar", scrollbar);
		request.setAttribute("framework", framework);
		if (pid != null) 
			request.setAttribute("pid", pid);

		// An empty preference map gives an empty string instead of the markup of an empty hidden
		// span.
		String preferencesStr = "";
		if (!preferences.isEmpty())
			preferencesStr = preferences.toString();
		request.setAttribute("preferences", preferencesStr);

		try {
			// Including with the wrapper sends the JSP's getWriter output into writerParm; a
			// ServletException is rethrown as LocalizedIOException.
			dispatcher.include(request, rsw);
		} catch (ServletException e) {
			throw new LocalizedIOException(e);
		}

		return writerParm;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.mashups.rest.CharDataSource#getContentType()
	 */
	public String getContentType() {
		// mode is only set by a successful reset, so calling this earlier throws
		// NullPointerException.
		if (mode.equals(MODE_HTML))
			return "text/html";
		if (mode.equals(MODE_JS))
			return "text/javascript";
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.mashups.rest.CharDataSource#getParameters()
	 */
	public Map<String, String[]> getParameters() {
		return this.parameters;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.mashups.rest.CharDataSource#getURI()
	 */
	public URI getURI() throws URISyntaxException {
		return this.uri;
	}

	/**
	 * No expiration, cache directive, creation or modification date is offered; each of these four
	 * getters returns null.
	 */
	public Date getExpiration() {
		return null;
	}

	public String getCacheDirective() {
		return null;
	}

	public Date getCreated() {
		return null;
	}

	public Date getLastModified() {
		return null;
	}

	/**
	 * mode, type, sizes, scrollbar and framework are not cleared and keep their values until the
	 * next reset overwrites them.
	 */
	public void dispose() {
		uri = null;
		parameters = null;
		request = null;
		response = null;
		url = null;
		pid  = null;
		preferences = null;
	}
	
}
