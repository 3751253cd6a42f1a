package com.ibm.mm.framework.rest.user;

import java.util.HashMap;
import java.util.Map;

/**
 * The definition of a user or group attribute: its name, its type and whether it takes several
 * values.
 */
public class Attribute {

	private static final Map<String, String> XSD_TYPES = new HashMap<String, String>();

	static {
		XSD_TYPES.put("String", "xs:string");
		XSD_TYPES.put("Integer", "xs:int");
		XSD_TYPES.put("Boolean", "xs:boolean");
		XSD_TYPES.put("Date", "xs:dateTime");
		XSD_TYPES.put("Base64", "xs:base64Binary");
	}

	private final String attributeName;
	private final String type;
	private final boolean multiValue;

	public Attribute(final String attributeName, final String type, final boolean multiValue) {
		this.attributeName = attributeName;
		this.type = type;
		this.multiValue = multiValue;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getType() {
		return type;
	}

	public boolean isMultiValue() {
		return multiValue;
	}

	/**
	 * Returns the XML schema type of an attribute type (String, Integer, Boolean, Date, Base64);
	 * a type already given as xs:... is kept, any other is xs:string.
	 */
	public static String toXSDType(final String type) {
		if (type != null && type.startsWith("xs:")) {
			return type;
		}
		final String xsdType = XSD_TYPES.get(type);
		return (xsdType == null) ? "xs:string" : xsdType;
	}
}
