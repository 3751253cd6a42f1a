package com.ibm.mm.framework.util;

import java.text.MessageFormat;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Fills the {n} placeholders of the pattern with the arguments.
	 */
	public static String format(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
