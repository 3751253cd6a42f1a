/*
 * Supplies SAX readers and an Atom content handler. Each reader wraps a fresh namespace-aware JAXP
 * parser and only forwards the handler and the parse call. The handler turns Atom calls (feed,
 * entry, title, link, content) and generic element and text calls into SAX events on the handler
 * set by setContentHandler, which must be set before the first event. Its state is a map of
 * declared prefixes and the nesting depth; startDocument resets both, and the outermost Atom
 * element opens the default-namespace mapping that its matching end closes.
 */
package com.ibm.mm.atom;

import com.ibm.mashups.atom.AtomXMLReader;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads Atom documents with a namespace-aware SAX parser and writes them as SAX events of Atom 1.0.
 */
public class AtomXMLReaderFactoryImpl implements AtomXMLReaderFactory {

	public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

	public AtomXMLReader createAtomXMLReader() throws SAXException {
		final XMLReader reader;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Each call builds its own parser, so readers share nothing; a configuration failure
			// is rethrown wrapped in a SAXException.
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return new AtomXMLReader() {
			public void setContentHandler(ContentHandler handler) {
				reader.setContentHandler(handler);
			}

			public void parse(InputSource input) throws SAXException, IOException {
				reader.parse(input);
			}
		};
	}

	public DefaultAtomContentHandler createAtomContentHandler() {
		return new AtomContentHandler();
	}

	/**
	 * Writes Atom elements in the Atom namespace, which the outermost element declares as the
	 * default one. Elements and attributes given by a prefixed name get the namespace declared
	 * for that prefix.
	 */
	private static class AtomContentHandler implements DefaultAtomContentHandler {

		private ContentHandler out;
		/**
		 * Prefix to URI as passed to startPrefixMapping; endPrefixMapping leaves entries in place,
		 * so a prefix resolves to its last declared URI until the next startDocument.
		 */
		private final Map<String, String> prefixes = new HashMap<String, String>();
		/**
		 * Counts open elements, Atom and generic alike; startAtom declares the default namespace
		 * only when this is zero.
		 */
		private int depth;

		public void setContentHandler(ContentHandler handler) {
			out = handler;
		}

		public void startDocument() throws SAXException {
			prefixes.clear();
			depth = 0;
			out.startDocument();
		}

		public void endDocument() throws SAXException {
			out.endDocument();
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			prefixes.put(prefix, uri);
			out.startPrefixMapping(prefix, uri);
		}

		public void endPrefixMapping(String prefix) throws SAXException {
			out.endPrefixMapping(prefix);
		}

		public void startFeed() throws SAXException {
			startAtom("feed", null);
		}

		public void endFeed() throws SAXException {
			endAtom("feed");
		}

		public void startEntry() throws SAXException {
			startAtom("entry", null);
		}

		public void endEntry() throws SAXException {
			endAtom("entry");
		}

		public void atomTitle(String title) throws SAXException {
			textElement("title", title);
		}

		public void atomSummary(String summary) throws SAXException {
			textElement("summary", summary);
		}

		public void atomId(String id) throws SAXException {
			textElement("id", id);
		}

		public void atomUpdated(long time) throws SAXException {
			// Whole seconds in ISO-8601 UTC form: a time of 1500 ms is written as one second past
			// the epoch, with no fractional part.
			textElement("updated", Instant.ofEpochMilli(time).truncatedTo(ChronoUnit.SECONDS).toString());
		}

		public void atomUpdated(Date date) throws SAXException {
			atomUpdated(date.getTime());
		}

		public void atomLink(String href, String rel, String type, String hreflang, String title, String length) throws SAXException {
			startLink(href, rel, type, hreflang, title, length, null);
			endLink();
		}

		public void startLink(String href, String rel, String type, String hreflang, String title, String length, Attributes extra) throws SAXException {
			AttributesImpl atts = new AttributesImpl();
			add(atts, "href", href);
			add(atts, "rel", rel);
			add(atts, "type", type);
			add(atts, "hreflang", hreflang);
			add(atts, "title", title);
			add(atts, "length", length);
			// Extra attributes come after the standard ones and keep their qualified names; a null
			// value among them is skipped like any other.
			if (extra != null) {
				for (int i = 0; i < extra.getLength(); i++) {
					add(atts, extra.getQName(i), extra.getValue(i));
				}
			}
			startAtom("link", atts);
		}

		public void endLink() throws SAXException {
			endAtom("link");
		}

		public void startContent(String type, String src) throws SAXException {
			AttributesImpl atts = new AttributesImpl();
			add(atts, "type", type);
			add(atts, "src", src);
			startAtom("content", atts);
		}

		public void endContent() throws SAXException {
			endAtom("content");
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			AttributesImpl atts = new AttributesImpl();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					add(atts, attributes.getQName(i), attributes.getValue(i));
				}
			}
			depth++;
			// The namespace comes from the qName prefix when it is xml or a recorded prefix,
			// otherwise from the given uri, and the local part is taken from qName. Depth rises
			// here without a default declaration, so Atom elements nested in a generic outermost
			// element are written without one.
			out.startElement(namespace(uri, qName), local(qName), qName, atts);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			depth--;
			out.endElement(namespace(uri, qName), local(qName), qName);
		}

		public void text(String text) throws SAXException {
			if (text != null) {
				out.characters(text.toCharArray(), 0, text.length());
			}
		}

		private void textElement(String name, String text) throws SAXException {
			startAtom(name, null);
			text(text);
			endAtom(name);
		}

		private void startAtom(String name, Attributes atts) throws SAXException {
			// Only the outermost element declares Atom as the default namespace, so nested Atom
			// elements need no prefix.
			if (depth == 0) {
				out.startPrefixMapping("", ATOM_NS);
			}
			depth++;
			out.startElement(ATOM_NS, name, name, atts == null ? new AttributesImpl() : atts);
		}

		private void endAtom(String name) throws SAXException {
			out.endElement(ATOM_NS, name, name);
			if (--depth == 0) {
				out.endPrefixMapping("");
			}
		}

		private void add(AttributesImpl atts, String qName, String value) {
			if (value != null) {
				// Unprefixed attributes get no namespace; a prefixed one whose prefix was never
				// recorded also gets the empty namespace, since a null uri is passed.
				String uri = qName.indexOf(':') < 0 ? "" : namespace(null, qName);
				atts.addAttribute(uri, local(qName), qName, "CDATA", value);
			}
		}

		private String namespace(String uri, String qName) {
			int colon = qName.indexOf(':');
			// colon > 0 lets names that start with a colon fall back to the given uri.
			if (colon > 0) {
				String prefix = qName.substring(0, colon);
				if ("xml".equals(prefix)) {
					return XML_NS;
				}
				if (prefixes.containsKey(prefix)) {
					return prefixes.get(prefix);
				}
			}
			return uri == null ? "" : uri;
		}

		private static String local(String qName) {
			// For xml:lang this gives lang; with no colon, indexOf returns -1 and the whole name
			// is kept.
			return qName.substring(qName.indexOf(':') + 1);
		}
	}
}
