/*
 * Passes form-encoded text and a charset name to the JDK's java.net.URLDecoder.decode.
 */
package com.ibm.mm.util;

import java.io.UnsupportedEncodingException;

/**
 * Decodes application/x-www-form-urlencoded text.
 */
public class URLDecoder {

	public static String decode(String s, String encoding) throws UnsupportedEncodingException {
		return java.net.URLDecoder.decode(s, encoding);
	}
}
