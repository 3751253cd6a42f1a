/*
 * Declares callbacks for the aspects that themes and skins share: localized text, decoration,
 * identity and timestamp. ThemeVisitor extends it with model, collection, theme and skin visits.
 */
package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mashups.Decoration;
import com.ibm.mashups.Identifiable;
import com.ibm.mashups.Localized;
import com.ibm.mashups.TimeStamped;
import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

public interface Visitor {
        

	public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, "+
        ", "+
        "(C) 5724-U69 Copyright IBM Corp. 2008 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Called inside an entry's content to write localized titles and descriptions.
	 */
	public void handleLocalized(Localized acceptor) throws ParseException;
	
	/**
	 * A decoration covers identity and timestamp; ThemeFeedGeneratorVisitorImpl handles it by
	 * calling the two handlers for those aspects.
	 */
	public void handleDecoration(Decoration acceptor) throws ParseException;
	
	/**
	 * ThemeFeedGeneratorVisitorImpl implements this as a method that writes nothing.
	 */
	public void handleIdentifiable(Identifiable acceptor) throws ParseException;
	
	/**
	 * Receives the object whose update time is written.
	 */
	public void handleTimeStamped(TimeStamped acceptor) throws ParseException;
	
}
