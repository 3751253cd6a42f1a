package com.ibm.mm.framework.rest.community;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Locator;
import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.community.Community;
import com.ibm.mashups.community.ModifiableCommunity;
import com.ibm.mashups.exceptions.CannotCommitException;
import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.model.CommunityModelController;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.CommunityModelControllerProvider;
import com.ibm.mashups.model.provider.CommunityModelProvider;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.navigation.ModifiableNavigationPage;
import com.ibm.mashups.navigation.NavigationPage;
import com.ibm.mashups.rest.AbstractSinkContentHandler;
import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mashups.user.Entity;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.community.exception.CannotDeleteCommunityException;
import com.ibm.mm.framework.rest.community.exception.CannotResetSinkContentHandlerException;
import com.ibm.mm.framework.rest.community.exception.CommunityNotFoundException;
import com.ibm.mm.framework.rest.community.exception.NoPageException;
import com.ibm.mm.framework.rest.community.exception.PageNotFoundException;
import com.ibm.mm.framework.rest.community.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Takes the Atom entry of a community: a POST creates one, a PUT changes the one the uri names
 * (update=replace replaces its participants), and both answer with the community's feed. A
 * DELETE is carried out when the sink is reset, and no body is read for it. The entry's content
 * is the model:community that CommunityModelFeed writes; its linked page gets the community's ID.
 */
public class CommunityXmlDataSink extends AbstractXmlDataSink {

	private static final String NAV_NODE_PREFIX = "nm:id:";

	protected final CommunityModelProvider iCommunityModelProvider;
	protected final CommunityModelControllerProvider iCommunityModelControllerProvider;
	protected final NavigationModelProvider iNavigationModelProvider;
	protected final NavigationModelControllerProvider iNavigationModelControllerProvider;
	protected final UserModelProvider iUserModelProvider;
	protected final AtomXMLReader iXmlReader;
	protected final CommunityModelFeed iFeed;
	protected final CommunityInputSource iInputSource = new CommunityInputSource();
	protected final Handler iHandler = new Handler();
	protected boolean iSkipParsing;

	public CommunityXmlDataSink(CommunityModelProvider communityModelProvider, CommunityModelControllerProvider communityModelControllerProvider,
			NavigationModelProvider navigationModelProvider, NavigationModelControllerProvider navigationModelControllerProvider,
			UserModelProvider userModelProvider, AtomXMLReaderFactory atomFactory) throws SAXException {
		iCommunityModelProvider = communityModelProvider;
		iCommunityModelControllerProvider = communityModelControllerProvider;
		iNavigationModelProvider = navigationModelProvider;
		iNavigationModelControllerProvider = navigationModelControllerProvider;
		iUserModelProvider = userModelProvider;
		iFeed = new CommunityModelFeed(atomFactory);
		iXmlReader = atomFactory.createAtomXMLReader();
		iXmlReader.setContentHandler(iHandler);
	}

	/**
	 * Returns null for a DELETE, which reset already carried out.
	 */
	@Override
	public DataSource parse(Source source, String contentType) throws TransformerException, SAXException, IOException {
		if (iSkipParsing) {
			return null;
		}
		iXmlReader.parse(SAXSource.sourceToInputSource(source));
		return iHandler.getResponseDataSource();
	}

	public void reset(Context context) throws SAXException {
		iHandler.reset(context);
		iSkipParsing = context.getRequest().getMethod().equalsIgnoreCase("DELETE");
	}

	private static Object find(Locator locator, String id) {
		return (id == null) ? null : locator.findByID(Activator.getIdentificationService().generateID(id, null));
	}

	/**
	 * Gathers the owner, the page and the participants of the entry, and applies them at the end
	 * of the document. Errors that name a status travel as the cause of a SAXException.
	 */
	protected class Handler extends AbstractSinkContentHandler {

		private HttpServletRequest request;
		private CommunityModelController communities;
		private NavigationModelController pages;
		/** The community the uri names, for PUT and DELETE. */
		private Community target;
		private String ownerId;
		private String pageHref;
		/** The id and access level of each participant, in the order of the entry. */
		private final List<String[]> participants = new ArrayList<String[]>();

		/**
		 * Makes fresh controllers and, except for POST, finds the community the uri names; a
		 * DELETE removes it here.
		 */
		@Override
		protected void doReset(Context context) throws SAXException {
			request = context.getRequest();
			HttpServletResponse response = context.getResponse();
			target = null;
			ownerId = null;
			pageHref = null;
			participants.clear();
			iInputSource.reset();
			iInputSource.setRequest(request);
			String[] mode = context.getParameters().get("mode");
			iInputSource.setMode((mode == null) ? null : mode[0]);
			try {
				communities = iCommunityModelControllerProvider.createCommunityModelController(request, response,
						iCommunityModelProvider.getCommunityModel(request, response));
				pages = iNavigationModelControllerProvider.createNavigationModelController(request, response,
						iNavigationModelProvider.getNavigationModel(request, response));
			} catch (CannotInstantiateControllerException e) {
				throw new CannotResetSinkContentHandlerException(e);
			}
			if (!_requestMethod.equalsIgnoreCase("POST")) {
				String id = Utils.getUriPart(2, context);
				target = (Community) find(communities.getLocator(), id);
				if (target == null) {
					throw new SAXException(new CommunityNotFoundException(id));
				}
				if (_requestMethod.equalsIgnoreCase("DELETE")) {
					delete();
				}
			}
		}

		/**
		 * The community is the one the uri names; the entry's id is not read.
		 */
		@Override
		protected void handleEndElementId() {
		}

		@Override
		protected void startElementEx(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (!MODEL_NS.equals(uri)) {
				return;
			}
			if ("owner".equals(localName)) {
				startCharBuffer();
			} else if ("linked-resource".equals(localName)) {
				pageHref = attributes.getValue("href");
			} else if ("participant".equals(localName)) {
				participants.add(new String[] { attributes.getValue("id"), attributes.getValue("access-level") });
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if (MODEL_NS.equals(uri) && "owner".equals(localName) && _currentCharBuffer != null) {
				ownerId = _currentCharBuffer.toString().trim();
				endCharBuffer();
			}
		}

		@Override
		protected void handleEndOfDocument() throws SAXException {
			try {
				save();
			} catch (NoPageException e) {
				throw new SAXException(e);
			} catch (PageNotFoundException e) {
				throw new SAXException(e);
			} catch (CannotCommitException e) {
				throw new SAXException(e);
			} catch (NumberFormatException e) {
				throw new SAXException(e);
			}
		}

		/**
		 * Creates or changes the community and links its page: the owner is the one named, else
		 * the one it has, else the signed-in user.
		 */
		private void save() throws SAXException, NoPageException, PageNotFoundException, CannotCommitException {
			int at = (pageHref == null) ? -1 : pageHref.indexOf(NAV_NODE_PREFIX);
			String pageId = (at < 0) ? null : Utils.getUriPart(2, pageHref.substring(at).split("&")[0]);
			if (pageId == null) {
				throw new NoPageException();
			}
			Object page = find(pages.getLocator(), pageId);
			if (!(page instanceof NavigationPage)) {
				throw new PageNotFoundException(pageId);
			}
			ModifiableCommunity community;
			if (target == null) {
				community = (ModifiableCommunity) communities.create(Community.class, null);
				communities.insert(community);
			} else {
				community = (ModifiableCommunity) communities.getModifiableNode(target);
				unlink(target);
			}
			if (ownerId != null) {
				community.setOwner(entity(ownerId));
			} else if (community.getOwner() == null) {
				community.setOwner(iUserModelProvider.getCurrentUser(request));
			}
			if (_updateType.equalsIgnoreCase("replace")) {
				community.removeParticipants();
			}
			for (String[] participant : participants) {
				community.addParticipant(entity(participant[0]), Integer.parseInt(participant[1]));
			}
			community.setLinkedResource((Identifiable) page);
			((ModifiableNavigationPage) pages.getModifiableNode(page)).setCommunityID(community.getObjectID());
			communities.commit();
			pages.commit();
			iInputSource.setCommunity(community);
		}

		private void delete() {
			try {
				communities.delete(target);
				unlink(target);
				communities.commit();
				pages.commit();
			} catch (CannotCommitException e) {
				throw new CannotDeleteCommunityException(e);
			}
		}

		/**
		 * Clears the link of the community's page, if it still leads to the community.
		 */
		private void unlink(Community community) {
			Identifiable resource = community.getLinkedResource();
			Object page = (resource == null) ? null : pages.getLocator().findByID(resource.getObjectID());
			if (page instanceof NavigationPage && community.getObjectID().equals(((NavigationPage) page).getCommunityID())) {
				((ModifiableNavigationPage) pages.getModifiableNode(page)).setCommunityID(null);
			}
		}

		private Entity entity(String id) throws SAXException {
			Object entity = find(iUserModelProvider.getUserModel().getLocator(), id);
			if (!(entity instanceof Entity)) {
				throw new SAXException("No user or group " + id);
			}
			return (Entity) entity;
		}

		@Override
		public DataSource getResponseDataSource() {
			_respDataSource.setInputSource(iInputSource);
			_respDataSource.setXmlReader(iFeed);
			return _respDataSource;
		}
	}
}
