package com.ibm.mashups.rest;

import com.ibm.mm.framework.rest.Constants;
import com.ibm.mm.framework.rest.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Turns the SAX events of an Atom entry into the handle* callbacks of its subclasses. The text of
 * an atom:id, a model:metadata and a base:nls-string is gathered in the char buffer; the
 * nls-strings of a model:title or model:description are gathered per xml:lang in _localization.
 */
public abstract class AbstractSinkContentHandler implements ContentHandler {

	protected static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	protected static final String MODEL_NS = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements";
	protected static final String BASE_NS = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/base";
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
	private static final Attributes NO_ATTRIBUTES = new AttributesImpl();

	/** The method of the request, after any X-Method-Override. */
	protected String _requestMethod;
	/** The request's "update" parameter, "merge" when it has none. */
	protected String _updateType = "merge";
	protected boolean _atomEntryStarted;
	/** The text gathered since the buffer was started, or null while none is gathered. */
	protected StringBuffer _currentCharBuffer;
	/** The texts per locale of the model:title or model:description being read. */
	protected Map<Locale, String> _localization;
	protected ResponseDataSource _respDataSource = new ResponseDataSource();

	private Locale _nlsLocale;

	/**
	 * Prepares the handler for the request of the given context; must run before each document.
	 */
	public void reset(Context context) throws SAXException {
		_requestMethod = context.getRequest().getMethod();
		String[] update = context.getParameters().get("update");
		_updateType = (update != null && update[0] != null) ? update[0] : "merge";
		_atomEntryStarted = false;
		_currentCharBuffer = null;
		_localization = null;
		_respDataSource = new ResponseDataSource();
		doReset(context);
	}

	protected abstract void doReset(Context context) throws SAXException;

	/**
	 * Returns the source that answers the document, or null when the handler answers with nothing.
	 */
	public DataSource getResponseDataSource() {
		return null;
	}

	public void startCharBuffer() {
		_currentCharBuffer = new StringBuffer();
	}

	public void endCharBuffer() {
		_currentCharBuffer = null;
	}

	protected StringBuffer getCharBuffer() {
		return _currentCharBuffer;
	}

	/**
	 * Lets this handler take over an entry whose start another handler has read: with true, the
	 * handler acts as inside an entry, and the id it has buffered is handled when the end of the
	 * id element is passed on to it.
	 */
	public void setAtomEntryStarted(boolean started) {
		_atomEntryStarted = started;
	}

	protected void handleEndOfDocument() throws SAXException {
	}

	protected void handleStartElementEntry(Attributes attributes) throws SAXException {
		_atomEntryStarted = true;
	}

	protected void handleEndElementEntry() throws SAXException {
		_atomEntryStarted = false;
	}

	protected void handleStartElementId(Attributes attributes) throws SAXException {
		startCharBuffer();
	}

	protected abstract void handleEndElementId() throws SAXException;

	protected void handleEndElementTitle() throws SAXException {
	}

	protected void handleEndElementDescription() throws SAXException {
	}

	protected void handleStartElementLink(Attributes attributes) throws SAXException {
	}

	protected void handleStartElementContent(Attributes attributes) throws SAXException {
	}

	protected void handleEndElementContent() throws SAXException {
	}

	protected void handleStartElementMetadata(Attributes attributes) throws SAXException {
	}

	protected void handleEndElementMetadata() throws SAXException {
	}

	protected void handleStartElementMetadataValue(Attributes attributes) throws SAXException {
	}

	protected void handleEndElementMetadataValue() throws SAXException {
	}

	/**
	 * Called for every element after its own handler, if any.
	 */
	protected void startElementEx(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Attributes atts = (attributes == null) ? NO_ATTRIBUTES : attributes;
		String name = localName(localName, qName);
		if (ATOM_NS.equals(uri)) {
			if ("entry".equals(name)) {
				handleStartElementEntry(atts);
			} else if ("id".equals(name)) {
				handleStartElementId(atts);
			} else if ("link".equals(name)) {
				handleStartElementLink(atts);
			} else if ("content".equals(name)) {
				handleStartElementContent(atts);
			}
		} else if (MODEL_NS.equals(uri)) {
			if ("title".equals(name) || "description".equals(name)) {
				_localization = null;
			} else if ("metadata".equals(name)) {
				startCharBuffer();
				handleStartElementMetadata(atts);
			} else if ("value".equals(name)) {
				handleStartElementMetadataValue(atts);
			}
		} else if (BASE_NS.equals(uri) && "nls-string".equals(name)) {
			String lang = atts.getValue(XML_NS, "lang");
			if (lang == null) {
				lang = atts.getValue("xml:lang");
			}
			_nlsLocale = (lang == null) ? Constants.DEFAULT_LOCALE : Locale.forLanguageTag(lang.replace('_', '-'));
			startCharBuffer();
		}
		startElementEx(uri, localName, qName, atts);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName(localName, qName);
		if (ATOM_NS.equals(uri)) {
			if ("entry".equals(name)) {
				handleEndElementEntry();
			} else if ("id".equals(name)) {
				handleEndElementId();
				endCharBuffer();
			} else if ("content".equals(name)) {
				handleEndElementContent();
			}
		} else if (MODEL_NS.equals(uri)) {
			if ("title".equals(name)) {
				handleEndElementTitle();
				_localization = null;
			} else if ("description".equals(name)) {
				handleEndElementDescription();
				_localization = null;
			} else if ("metadata".equals(name)) {
				handleEndElementMetadata();
				endCharBuffer();
			} else if ("value".equals(name)) {
				handleEndElementMetadataValue();
			}
		} else if (BASE_NS.equals(uri) && "nls-string".equals(name)) {
			if (_currentCharBuffer != null) {
				if (_localization == null) {
					_localization = new LinkedHashMap<Locale, String>();
				}
				_localization.put(_nlsLocale, _currentCharBuffer.toString());
			}
			endCharBuffer();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (_currentCharBuffer != null) {
			_currentCharBuffer.append(ch, start, length);
		}
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
		handleEndOfDocument();
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	public void processingInstruction(String target, String data) throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	private static String localName(String localName, String qName) {
		if (localName != null && localName.length() > 0) {
			return localName;
		}
		return (qName == null) ? "" : qName.substring(qName.indexOf(':') + 1);
	}
}
