/*
 * Lets a model wrapper pass itself to a visitor of type V.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

public interface Acceptor<V extends Visitor> {
    void accept(V visitor) throws ParseException;
}
