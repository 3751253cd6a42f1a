/*
 * Signals that a navigation node could not be deleted, optionally carrying the underlying cause.
 */
package com.ibm.mm.framework.rest.navigation.exception;

import com.ibm.mashups.exceptions.CannotDeleteNodeException;

public class CannotDeleteNavigationNodeException extends CannotDeleteNodeException
{
    private static final String COPYRIGHT=
    "Licensed Materials - Property of IBM, " +
    ", " +
    "(C) 5724-U69 " +
    "Copyright IBM Corp. " +
    "2008 " +
    "" +
    "- All Rights reserved. " +
    "" +
    "US Government Users Restricted Rights " +
    "- Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule " +
    "Contract with IBM Corp.";

    /**
     * Goes through the superclass no-argument constructor, and aNode is neither stored nor passed
     * on.
     */
    public CannotDeleteNavigationNodeException(Object aNode)
    {
    }

    public CannotDeleteNavigationNodeException(Object aNode, Throwable e)
    {
        // Only the cause reaches the superclass, and aNode is not kept.
        super(e);
    }

}
