/*
 * Package-private holder for one Initializer built from an extension element; InitializerManager
 * fills the public field and reads it when dispatching calls.
 */
package com.ibm.mm.framework.rest.initializer;

final class InitializerInfo

{

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public Initializer initializer;

}
