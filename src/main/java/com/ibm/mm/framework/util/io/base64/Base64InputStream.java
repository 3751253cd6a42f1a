package com.ibm.mm.framework.util.io.base64;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the bytes that the base64 text of the given stream encodes; line breaks are skipped.
 */
public class Base64InputStream extends FilterInputStream {

	public Base64InputStream(InputStream in) {
		super(Base64.getMimeDecoder().wrap(in));
	}
}
