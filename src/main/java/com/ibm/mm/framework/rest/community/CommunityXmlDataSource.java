/*
 * Prepares one community request for the Atom writer. reset reads the request context into a
 * CommunityInputSource that this object keeps and reuses, and getInputSource and getXmlReader then
 * hand that source and the CommunityModelFeed reader to the caller that runs the parse. reset must
 * therefore run before each parse, and it clears the source first so nothing from a previous
 * request survives. A collection request loads every community of the request's model; any other
 * request resolves one community by the id in the third uri part.
 */
package com.ibm.mm.framework.rest.community;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.community.Community;
import com.ibm.mashups.model.CommunityModel;
import com.ibm.mashups.model.provider.CommunityModelProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.community.exception.CommunityNotFoundException;
import com.ibm.mm.framework.rest.community.utils.Utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves communities as an Atom feed: community:collection lists all of them (start and num page
 * the list), community:id:&lt;id&gt; one; mode=full adds the participants.
 */
public class CommunityXmlDataSource extends AbstractXmlDataSource {

	private static final String COLLECTION = "collection";

	protected final CommunityModelProvider iCommunityModelProvider;
	protected final NavigationModelProvider iNavigationModelProvider;
	/**
	 * Created once and refilled by each reset rather than replaced.
	 */
	protected final CommunityInputSource iInputSource = new CommunityInputSource();
	protected final XMLReader iXmlReader;

	public CommunityXmlDataSource(CommunityModelProvider communityModelProvider, NavigationModelProvider navigationModelProvider,
			AtomXMLReaderFactory atomReaderFactory) throws SAXException {
		iCommunityModelProvider = communityModelProvider;
		iNavigationModelProvider = navigationModelProvider;
		iXmlReader = new CommunityModelFeed(atomReaderFactory);
	}

	/**
	 * Fills the input source from the request. Anything but the collection is looked up as a
	 * community id; an unknown one raises CommunityNotFoundException.
	 */
	public void reset(Context context) throws CommunityNotFoundException {
		iInputSource.reset();
		iInputSource.setRequest(context.getRequest());
		Map<String, String[]> parameters = context.getParameters();
		// Requires a uri parameter; only its first value is kept.
		iInputSource.setUri(parameters.get("uri")[0]);
		CommunityModel model = iCommunityModelProvider.getCommunityModel(context.getRequest(), context.getResponse());
		iInputSource.setCommunityModel(model);
		if (parameters.get("mode") != null) {
			iInputSource.setMode(parameters.get("mode")[0]);
		}
		// Part 1 of community:collection is collection, while for community:id:<id> it is id, so
		// that form goes to the single-community branch.
		if (COLLECTION.equals(Utils.getUriPart(1, context))) {
			iInputSource.setCollection(true);
			// The whole list is added here; start and num are only stored alongside it.
			for (Iterator<?> it = model.getCommunities().iterator(); it.hasNext();) {
				iInputSource.addCommunityNode((Community) it.next());
			}
			if (parameters.get("start") != null) {
				// A value that is not an integer makes parseInt throw NumberFormatException.
				iInputSource.setStart(Integer.parseInt(parameters.get("start")[0]));
			}
			if (parameters.get("num") != null) {
				iInputSource.setNum(Integer.parseInt(parameters.get("num")[0]));
			}
		} else {
			String id = Utils.getUriPart(2, context);
			// A missing id part skips the lookup and leaves community null, so the not-found
			// exception below is raised with a null id.
			ObjectID objectID = (id == null) ? null : Activator.getIdentificationService().generateID(id, null);
			Community community = (objectID == null) ? null : (Community) model.getLocator().findByID(objectID);
			if (community == null) {
				throw new CommunityNotFoundException(id);
			}
			iInputSource.setCommunity(community);
		}
	}

	public InputSource getInputSource() throws IOException {
		return iInputSource;
	}

	public XMLReader getXmlReader() throws IOException {
		return iXmlReader;
	}

	public String getContentType() {
		return "application/atom+xml";
	}
}
