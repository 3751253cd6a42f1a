package com.ibm.mm.framework.rest.fragment;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.atom.AtomXMLReaderFactory;
import com.ibm.mashups.atom.DefaultAtomContentHandler;
import com.ibm.mashups.exceptions.CannotInstantiateControllerException;
import com.ibm.mashups.layout.LayoutFragment;
import com.ibm.mashups.model.NavigationModel;
import com.ibm.mashups.model.NavigationModelController;
import com.ibm.mashups.model.provider.NavigationModelControllerProvider;
import com.ibm.mashups.model.provider.NavigationModelProvider;
import com.ibm.mashups.rest.AbstractXmlDataSource;
import com.ibm.mm.framework.model.Activator;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.exception.EntityNotFoundException;
import com.ibm.mm.framework.rest.fragment.exception.FragmentNotFoundException;
import com.ibm.mm.framework.rest.navigation.exception.NavigationRESTMalformedUriException;
import com.ibm.mm.framework.rest.navigation.utils.Utils;
import com.ibm.mm.framework.rest.resource.ResourceAtomEntryGenerator;
import com.ibm.mm.xml.utils.AttributesImpl;
import com.ibm.mm.xml.utils.XMLReaderBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves the root layout fragment of a navigation page as one Atom entry: id
 * "fragment:id:&lt;page&gt;", the markup as html content and the fragment's metadata. With the
 * zip flag the id prefix is "fragment-media-zip" and the content is the base64 text of a zip
 * archive that holds the markup as index.html. The reader also writes the entry alone into the
 * feed of a resource.
 */
public class FragmentXmlDataSource extends AbstractXmlDataSource {

	private static final String MODEL_NS = "http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements"; //$NON-NLS-1$

	protected final NavigationModelProvider iNavigationModelProvider;
	protected final FragmentInputSource iFragmentInputSource = new FragmentInputSource();
	protected final FragmentFeed iFragmentXmlReader;

	public FragmentXmlDataSource(NavigationModelProvider navigationModelProvider, AtomXMLReaderFactory atomReaderFactory) throws SAXException {
		iNavigationModelProvider = navigationModelProvider;
		iFragmentXmlReader = new FragmentFeed(atomReaderFactory.createAtomContentHandler());
	}

	public void setIsFragmentMediaZip(boolean isFragmentMediaZip) {
		iFragmentInputSource.zip = isFragmentMediaZip;
	}

	/**
	 * Looks up the root fragment of the target page through a navigation controller, as the sink
	 * does. A page the model does not have raises FragmentNotFoundException.
	 */
	public void reset(Context context) throws NavigationRESTMalformedUriException, EntityNotFoundException, SAXException {
		String target = Utils.getTargetNode(context);
		HttpServletRequest request = context.getRequest();
		NavigationModel navModel = iNavigationModelProvider.getNavigationModel(request, context.getResponse());
		NavigationModelControllerProvider controllerProvider =
			(NavigationModelControllerProvider) Activator.getModelControllerProvider("com.ibm.mashups.model.navigation"); //$NON-NLS-1$
		Object root;
		try {
			NavigationModelController controller = controllerProvider.createNavigationModelController(request, context.getResponse(), navModel);
			root = controller.getLayoutModelController(
					com.ibm.mm.framework.persistence.Activator.getIdentificationService().generateID(target, null)).getRoot();
		} catch (CannotInstantiateControllerException e) {
			throw new SAXException(e);
		}
		if (!(root instanceof LayoutFragment)) {
			throw new FragmentNotFoundException(target);
		}
		iFragmentInputSource.fragment = (LayoutFragment) root;
		iFragmentInputSource.pageID = target;
		iFragmentInputSource.base = request.getRequestURL().toString();
	}

	/**
	 * Returns the fragment that reset found.
	 */
	LayoutFragment getFragment() {
		return iFragmentInputSource.fragment;
	}

	public InputSource getInputSource() {
		return iFragmentInputSource;
	}

	public XMLReader getXmlReader() {
		return iFragmentXmlReader;
	}

	public String getContentType() {
		return "application/atom+xml"; //$NON-NLS-1$
	}

	/**
	 * The fragment to write, the id of its page, the request URL its links start with and whether
	 * the markup goes out zipped.
	 */
	static class FragmentInputSource extends InputSource {
		LayoutFragment fragment;
		String pageID;
		String base;
		boolean zip;
	}

	/**
	 * Writes the entry of a FragmentInputSource, as a document of its own or into another handler.
	 */
	static class FragmentFeed extends XMLReaderBase implements ResourceAtomEntryGenerator {

		private final DefaultAtomContentHandler atomHandler;

		FragmentFeed(DefaultAtomContentHandler atomHandler) {
			this.atomHandler = atomHandler;
		}

		public void parse(InputSource input) throws SAXException, IOException {
			atomHandler.setContentHandler(this);
			atomHandler.startDocument();
			atomHandler.startPrefixMapping("model", MODEL_NS); //$NON-NLS-1$
			atomHandler.startPrefixMapping("xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$
			generateEntry((FragmentInputSource) input);
			atomHandler.endDocument();
		}

		public void generateResourceAtomEntries(InputSource input, ContentHandler outputHandler) throws SAXException, IOException {
			atomHandler.setContentHandler(outputHandler);
			generateEntry((FragmentInputSource) input);
		}

		private void generateEntry(FragmentInputSource input) throws SAXException, IOException {
			LayoutFragment fragment = input.fragment;
			String markup = (fragment.getMarkup() == null) ? "" : fragment.getMarkup(); //$NON-NLS-1$
			String id = (input.zip ? "fragment-media-zip:id:" : "fragment:id:") + input.pageID; //$NON-NLS-1$ //$NON-NLS-2$
			String link = input.base + "?uri=fragment:id:" + input.pageID; //$NON-NLS-1$

			atomHandler.startEntry();
			atomHandler.atomId(id);
			atomHandler.atomTitle(id);
			atomHandler.atomUpdated(fragment.getLastModified());
			atomHandler.atomLink(link, "self", "application/atom+xml", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			atomHandler.atomLink(link, "edit", "application/atom+xml", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
			atomHandler.atomLink(input.base + "?uri=fragment-media:id:" + input.pageID, "edit-media", "text/html", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (input.zip) {
				atomHandler.startContent("application/zip", null); //$NON-NLS-1$
				atomHandler.text(zip(markup));
			} else {
				atomHandler.startContent("html", null); //$NON-NLS-1$
				atomHandler.text(markup);
			}
			atomHandler.endContent();

			// written the way the sink handlers read metadata back
			MetaData metaData = fragment.getMetaData();
			for (String name : metaData.getNames()) {
				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute("name", name); //$NON-NLS-1$
				atomHandler.startElement(MODEL_NS, "metadata", "model:metadata", atts); //$NON-NLS-1$ //$NON-NLS-2$
				atts = new AttributesImpl();
				atts.addAttribute("xsi:type", "xsd:string"); //$NON-NLS-1$ //$NON-NLS-2$
				atts.addAttribute("value", metaData.getValue(name)); //$NON-NLS-1$
				atomHandler.startElement(MODEL_NS, "value", "model:value", atts); //$NON-NLS-1$ //$NON-NLS-2$
				atomHandler.endElement(MODEL_NS, "value", "model:value"); //$NON-NLS-1$ //$NON-NLS-2$
				atomHandler.endElement(MODEL_NS, "metadata", "model:metadata"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			atomHandler.endEntry();
		}

		/**
		 * Returns the base64 text of a zip archive holding the markup as index.html (UTF-8).
		 */
		private static String zip(String markup) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("index.html")); //$NON-NLS-1$
			zip.write(markup.getBytes(StandardCharsets.UTF_8));
			zip.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		}
	}
}
