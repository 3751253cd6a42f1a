package com.ibm.mm.framework.rest.theme.visitor;

import com.ibm.mm.framework.rest.theme.visitor.exceptions.ParseException;

/**
 * Visitor callbacks for the theme model walk, called by the acceptors through accept.
 */
public interface ThemeVisitor extends Visitor {
        

	public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, "+
        ", "+
        "(C) 5724-U69 Copyright IBM Corp. 2008 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.";

	/**
     * @param acceptor 
     * @throws ParseException if unable to parse the model
     */
	public void visitThemeModel(ThemeModelAcceptor acceptor) throws ParseException;
	
	/**
	 * @param acceptor
	 * @throws ParseException if unable to handle the themes collection
	 */
	public void handleThemeCollection(ThemeModelAcceptor acceptor) throws ParseException;

	/**
	 * @param acceptor
	 * @throws ParseException if unable to handle the skins collection
	 */
	public void handleSkinCollection(ThemeModelAcceptor acceptor) throws ParseException;
	
	/**
     * @param acceptor 
	 * @throws ParseException if unable to parse the model
	 */
	public void visitTheme(ThemeAcceptor acceptor) throws ParseException;
	
	/**
	 * Writes the output for a single skin. Implementations may throw ParseException when it cannot
	 * be written.
	 */
	public void visitSkin(SkinAcceptor acceptor) throws ParseException;

}
