package com.ibm.mm.xml.utils;

/**
 * SAX attributes that can also be added by qualified name alone.
 */
public class AttributesImpl extends org.xml.sax.helpers.AttributesImpl {

	/**
	 * Adds a CDATA attribute without a namespace URI; the name may carry a prefix.
	 */
	public void addAttribute(String qName, String value) {
		addAttribute("", qName.substring(qName.indexOf(':') + 1), qName, "CDATA", value);
	}
}
