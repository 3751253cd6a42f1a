package com.ibm.mm.framework.rest.theme.exception;

/**
 * This is thrown if the URI passed in to the theme REST API is invalid
 **/
public class ThemeRESTMalformedUriException extends Exception {
    /**
     * Carries only a message, with no chained cause.
     */
    public ThemeRESTMalformedUriException(String msg) {
        super(msg);
    }
}
