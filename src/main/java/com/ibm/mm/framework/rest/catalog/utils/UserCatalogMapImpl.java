/*
 * Keeps two in-memory hash maps, user to catalog and catalog to user. They are seeded at
 * construction with two fixed pairs and updated together by setUserCatalog and removeUser. The two
 * lookup methods return their argument unchanged and do not read the maps.
 */
package com.ibm.mm.framework.rest.catalog.utils;

import java.util.HashMap;
import java.util.Map;

public class UserCatalogMapImpl implements UserCatalogMap {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " +
	", (C) 5724-U69 Copyright IBM Corp. 2008 - " +
	"All Rights reserved. US Government Users Restricted Rights - " +
	"Use, duplication or disclosure restricted by GSA ADP " +
	"Schedule Contract with IBM Corp.";
	
	private Map<String,String> userToCat = new HashMap<String, String>();
	private Map<String,String> catToUser = new HashMap<String, String>();
	
	public UserCatalogMapImpl(){
		super();
		load();
	}
	
	public String getCatalogFromUser(String userName) {
		return userName;
	}

	public String getUserFromCatalog(String catalogName) {
		return catalogName;
	}

	public String removeUser(String user) {
		String cat = userToCat.remove(user);
		if (cat != null) {
			catToUser.remove(cat);
		}
		return cat;
	}

	/**
	 * Replacing a user's catalog first drops the old reverse entry, so catToUser holds only
	 * current pairings. For example, user1 to foruser1 followed by user1 to X leaves X mapped to
	 * user1 and removes foruser1.
	 */
	public void setUserCatalog(String user, String catalog) {
		String oldCatalog = userToCat.put(user,catalog);
		if (oldCatalog != null) {
			catToUser.remove(oldCatalog);
		}
		catToUser.put(catalog,user);		
	}

	/**
	 * The forward map must be filled before inverting it, because clearAndCopyInverted rebuilds
	 * catToUser entirely from userToCat.
	 */
	private void load(){

		//install user to catalog mappings in memory
		crutches();
		
		//move the crutches to the catalog to user cache
		clearAndCopyInverted( userToCat, catToUser );
		
	}

	
	private void crutches(){
		userToCat.put( "user1", "foruser1" );
		userToCat.put( "admin", "foradmin" );
	}
	
	private void clearAndCopyInverted( Map<String,String> src, Map<String,String> dest ) {
		dest.clear();
		copyInverted(src, dest);
	}
	
	/**
	 * Duplicate values in src collapse to one key in dest. The entry iterated last, in HashMap
	 * order, wins.
	 */
	private void copyInverted( Map<String,String> src, Map<String,String> dest ) {
		for (Map.Entry<String, String> entry : src.entrySet()) {
			dest.put( entry.getValue(), entry.getKey() );
		}
	}
	
}
