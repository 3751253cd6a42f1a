package com.ibm.mm.xml.utils;

import org.xml.sax.Attributes;

/**
 * Constants for SAX generation.
 */
public interface Constants {

	/** An empty attribute list. */
	Attributes NULL_ATTRS = new org.xml.sax.helpers.AttributesImpl();
}
