package com.ibm.mm.xml.utils;

import org.xml.sax.Attributes;

/**
 * Constants for code that generates SAX events.
 */
public interface SAXGenerator {

	/** An empty attribute list. */
	Attributes NULL_ATTRS = Constants.NULL_ATTRS;
}
