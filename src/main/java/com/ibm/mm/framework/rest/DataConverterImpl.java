/*
 * Adapts the data sources and sinks of REST services to byte streams, so responses can be written
 * and request bodies read. Byte sources pass through unchanged. XML sources are serialized by an
 * identity Transformer fed from their SAX reader and input source. Any other source is encoded as
 * UTF-8 characters. Converted sources take all metadata and dispose from the wrapped source
 * through ConvertedSource. Sinks are cast to XML sinks, and the content type decides whether the
 * body is parsed as XML or handed over as a raw stream.
 */
package com.ibm.mm.framework.rest;

import com.ibm.mashups.rest.AbstractXmlDataSink;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mashups.rest.ByteDataSink;
import com.ibm.mashups.rest.ByteDataSource;
import com.ibm.mashups.rest.CharDataSource;
import com.ibm.mashups.rest.DataSink;
import com.ibm.mashups.rest.DataSource;
import com.ibm.mm.framework.rest.exception.LocalizedIOException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Writes XML sources through an identity transformation and character sources through a UTF-8
 * writer; XML sinks parse the request body, or take it raw when it is not XML.
 */
public class DataConverterImpl implements DataConverter {

	/**
	 * The converter has no fields, so this one instance can serve every request.
	 */
	public static final DataConverter SINGLETON = new DataConverterImpl();

	public ByteDataSource convert(final DataSource source) {
		if (source instanceof ByteDataSource) {
			return (ByteDataSource) source;
		}
		if (source instanceof AbstractXmlDataSource) {
			final AbstractXmlDataSource xmlSource = (AbstractXmlDataSource) source;
			return new ConvertedSource(source) {
				public void write(OutputStream out) throws IOException {
					try {
						// A new transformer is made on each write because Transformer objects are
						// not meant to be shared between threads; with no stylesheet it copies its
						// input to the output unchanged.
						Transformer transformer = TransformerFactory.newInstance().newTransformer();
						transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
						transformer.transform(new SAXSource(xmlSource.getXmlReader(), xmlSource.getInputSource()), new StreamResult(out));
					} catch (TransformerException e) {
						// Transformer failures are rethrown as IOException to fit the write
						// signature.
						throw new LocalizedIOException(e);
					}
				}
			};
		}
		// A source that is neither bytes nor XML is taken to be a CharDataSource; any other type
		// fails here with ClassCastException.
		final CharDataSource charSource = (CharDataSource) source;
		return new ConvertedSource(source) {
			public void write(OutputStream out) throws IOException {
				Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
				charSource.write(writer);
				// The writer is flushed but not closed, so the buffered characters reach out while
				// the stream stays open for its owner.
				writer.flush();
			}
		};
	}

	public ByteDataSink convert(DataSink sink) {
		final AbstractXmlDataSink xmlSink = (AbstractXmlDataSink) sink;
		return new ByteDataSink() {
			public DataSource read(InputStream in, String contentType) throws IOException {
				try {
					// A missing content type counts as XML. For example, text/xml and
					// application/atom+xml both contain "xml" and take the Source overload, while
					// text/plain takes the stream overload.
					if (contentType == null || contentType.contains("xml")) {
						return xmlSink.parse(new StreamSource(in), contentType);
					}
					return xmlSink.parse(in, contentType);
				} catch (TransformerException e) {
					throw new LocalizedIOException(e);
				} catch (SAXException e) {
					throw new LocalizedIOException(e);
				}
			}

			public void dispose() {
			}
		};
	}

	/**
	 * A byte source that answers everything but its content from the source it was made of.
	 */
	private abstract static class ConvertedSource implements ByteDataSource {

		private final DataSource source;

		ConvertedSource(DataSource source) {
			this.source = source;
		}

		public String getContentType() {
			return source.getContentType();
		}

		public Date getExpiration() {
			return source.getExpiration();
		}

		public String getCacheDirective() {
			return source.getCacheDirective();
		}

		public Date getLastModified() {
			return source.getLastModified();
		}

		public Date getCreated() {
			return source.getCreated();
		}

		public Map<String, String[]> getParameters() {
			return source.getParameters();
		}

		public URI getURI() throws URISyntaxException {
			return source.getURI();
		}

		public void dispose() {
			source.dispose();
		}
	}
}
