package com.ibm.mm.framework.rest.fragment;

import com.ibm.mashups.rest.CharDataSource;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.Context;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.Date;
import java.util.Map;

/**
 * The service of raw fragment markup ("fragment-media:id:&lt;page&gt;"): answers the markup of a
 * page's root fragment as it was stored, and takes a body that is not XML as the new markup; an
 * empty body empties the fragment. An XML body is read as a fragment entry.
 */
public class FragmentMediaRESTService extends FragmentRESTService {

	@Override
	public DataSource newSource(Context context) throws IOException {
		final String markup = ((FragmentXmlDataSource) super.newSource(context)).getFragment().getMarkup();
		return new CharDataSource() {
			public Writer write(Writer out) throws IOException {
				if (markup != null) {
					out.write(markup);
				}
				return out;
			}

			public String getContentType() {
				return "text/html; charset=UTF-8"; //$NON-NLS-1$
			}

			public Date getExpiration() {
				return null;
			}

			public String getCacheDirective() {
				return null;
			}

			public Date getLastModified() {
				return null;
			}

			public Date getCreated() {
				return null;
			}

			public Map<String, String[]> getParameters() {
				return null;
			}

			public URI getURI() {
				return null;
			}

			public void dispose() {
			}
		};
	}
}
