package com.ibm.mm.framework.rest.catalog.utils;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.rest.Context;
import com.ibm.mm.framework.rest.catalog.exception.CatalogRESTMalformedUrlException;
import com.ibm.mm.util.URLDecoder;

import java.io.UnsupportedEncodingException;

public class Utils
{

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";
	
	private static final LogMgr logger = Log.get(Utils.class);

	/**
	 * Only the first value of the "uri" parameter is parsed.
	 */
	public static String[] getTargetCatalog(Context context) throws CatalogRESTMalformedUrlException{
		String[] ret = new String[2];
		
		//without a "uri" parameter both elements stay null
		String [] qvalues = context.getParameters().get( "uri" );
		if (qvalues != null) {
			ret = parseAtomEntryId(qvalues[0]);
		}
		
		return ret;
	}

	/**
	 * Splits the target uri into its two id parts and returns them
	 * in a 2-element string array. Either element may be null.
	 * 
	 * @param aId Identifies the target object of a GET, PUT or DELETE.
	 * @return A 2-element array containing the decoded id parts.
	 * @throws CatalogRESTMalformedUrlException if the id cannot be parsed
	 */
	public static String[] parseAtomEntryId(String aId) throws CatalogRESTMalformedUrlException	
	{
		// Unparsed positions stay null.
		String[] ret = new String[2];
		
		try{
			//an id either contains '@' separating two parts, contains
			//":id:" or ":oid:", or is "catalog:collection"
			if( aId != null ) {
				if( aId.indexOf('@') == -1 ) {				
					// Example: "a:id:x" splits to ["a","id","x"], so ret[0] is "x". Fewer than
					// three parts throws out of bounds and becomes a malformed URL.
					if ( aId.contains( ":id:" ) || aId.contains( ":oid:" ) ){
						String[] splitPipedIds = aId.split( ":" );
						ret[0] = URLDecoder.decode(splitPipedIds[2], "UTF-8");
						ret[1] = null;
					} else {
						// This is checked only with assertions enabled. Otherwise any other string
						// without '@' returns two nulls.
						assert( aId.equals( "catalog:collection" ) );
						ret[0] = null;
						ret[1] = null;
					}

				} else {
					// Example: "p:q:r@s:t" gives ret[0] "t" (second part after '@') and ret[1] "r"
					// (last part before '@').
					String[] split = aId.split( "@" );
					String[] splitIds = split[1].split(":");
					ret[0] = URLDecoder.decode(splitIds[1], "UTF-8");
					splitIds = split[0].split(":");
					ret[1] = URLDecoder.decode(splitIds[splitIds.length-1], "UTF-8");
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// A missing part is reported as a malformed URL rather than escaping as a runtime
			// error.
			throw new CatalogRESTMalformedUrlException(e);
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new CatalogRESTMalformedUrlException(e);
		}
		return ret;
	}	

}
