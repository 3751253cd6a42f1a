/*
 * Supplies the users and groups a user feed is built from, as a SAX InputSource that carries query
 * state instead of a byte stream. For each request the data source calls reset, then setRequest,
 * setUserFeedOptions and setUserModelProvider, and only after that may getUsers, getGroups or
 * getMembership run. Each of these reads the feed options, queries the model provider's locator or
 * user model, and stores the result in a sorted set. Flags record which lookups have run, so
 * repeated calls in one request return the stored set without querying again. getGroups and
 * getMembership share one group set, so whichever of them last performs a lookup decides what both
 * return afterwards.
 */
package com.ibm.mm.framework.rest.user;

import com.ibm.mashups.ListModel;
import com.ibm.mashups.Locator;
import com.ibm.mashups.MetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.GroupLocator;
import com.ibm.mashups.user.User;
import com.ibm.mashups.user.UserLocator;
import com.ibm.mm.framework.rest.Activator;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

public class UserInputSource extends InputSource
{
    /**
     * Minimal entity that holds only an ID and two dates; getMembership builds one from a
     * membership ID so the user model can be asked for that entity's groups.
     */
    public class EntityImpl implements Entity, Comparable<Entity> {

        private final ObjectID objectID;
        private final Date created, lastModified;
        
        public EntityImpl( String id, String key, Date created, Date lastModified) 
        {
            // The ID is built from id and key by the identification service, which the enclosing
            // instance looks up lazily through getService.
            objectID = getService().generateID(id,key);
            this.created = created;
            this.lastModified = lastModified;            
        }

        /**
         * Orders entities by their displayName metadata value; a null argument compares as equal.
         */
        public int compareTo(Entity other)
        {
            if ( other!=null )
                return getMetaData().getValue("displayName").compareTo(other.getMetaData().getValue("displayName"));
            else
                return 0;
        }
        
        public ObjectID getObjectID() {
            return objectID;
        }

        public Date getCreated() {
            return created;
        }

        public Date getLastModified() {
            return lastModified;
        }

        public MetaData getMetaData() {
            return null;
        }
        
    };
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " + ", (C) 5724-U69 Copyright Example Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/** Current servlet http request (set in setRequest method) */
	protected HttpServletRequest _servletRequest = null;
	
	/** Request URI (unused) */
	protected String _uri = null;
	
	/** User objects*/
	protected SortedSet<User> _profileUsers = null;
	
	/** Group objects */
	protected SortedSet<Group> _profileGroups = null;
	
	/** UserFeedOptions object containing all searches and profile ID's */
	protected UserFeedOptions _userFeedOptions;
	
	/** UserModelProvider object */
	protected UserModelProvider _userModelProvider = null;

	/** Indicator if the current user lookup has been run */
	private boolean checkedForLogin = false;
    
	/** Indicator if user search has been run  */
    private boolean checkedUser = false; 
    
    /** Indicator if the group search has been run */
    private boolean checkedGroup = false; 
    
    /** Indicator if the membership search has been run */
    private boolean checkedMembership = false; 
    
    /** Identification Service */
    protected IdentificationService idService;

    public UserFeedOptions getUserFeedOptions()
    {
        return _userFeedOptions;
    }

    public void setUserFeedOptions(UserFeedOptions userFeedOptions)
    {
        _userFeedOptions = userFeedOptions;
    }

    /**
     * Clears every per-request field and lookup flag so the instance can serve the next request;
     * idService is not cleared, so the service found once stays cached across requests.
     */
    public void reset()
    {
        _servletRequest     = null;
        _uri                = null;
        _profileGroups      = null;
        _profileUsers       = null;
        _userFeedOptions    = null;        
        checkedForLogin     = false;
        checkedUser         = false;
        checkedGroup        = false;
        checkedMembership   = false;
        _userModelProvider  = null;
    }    

    public UserModelProvider getUserModelProvider()
    {
        return _userModelProvider;
    }

    public void setUserModelProvider(UserModelProvider userModelProvider)
    {
        this._userModelProvider = userModelProvider;
    }
    
    public void setRequest(HttpServletRequest request)
    {
    	_servletRequest = request;
    }

    public HttpServletRequest getRequest()
    {
        return _servletRequest;
    }

    /**
     * @return User Attributes
     */
    public Set<Attribute> getUsersAttributes() {
    	// Any exception from the attribute handler is rethrown wrapped in a RuntimeException,
    	// since the method declares no checked exceptions.
    	try {
      	   return Activator.getAttributeHandler().getAttributes("User", null);
         }
         catch (Exception e) {
            throw new RuntimeException(e);
         }
    }
    
    /**
     * @return User Attribute
     */
    public Set<Attribute> getUsersAttribute(String type) {
    	// Same as getUsersAttributes, but passes the given type to the handler instead of null.
    	try {
       	   return Activator.getAttributeHandler().getAttributes("User", type);
          }
          catch (Exception e) {
             throw new RuntimeException(e);
          }
    }
    
    /**
     * @return Group Attributes
     */
    public Set<Attribute> getGroupsAttributes() {
        // Group counterpart of getUsersAttributes, with the same wrapping of handler exceptions.
        try {
      	   return Activator.getAttributeHandler().getAttributes("Group", null);
          }
          catch (Exception e) {
             throw new RuntimeException(e);
          }
    }
    
    /**
     * @return Group Attribute
     */
    public Set<Attribute> getGroupsAttribute(String type) {
        try {
      	   return Activator.getAttributeHandler().getAttributes("Group", type);
          }
          catch (Exception e) {
             throw new RuntimeException(e);
          }
    }
    
    /**
     * Returns the current user if the current user profile is requested,
     * otherwise the user with the given profile ID, or, if no profile ID
     * is given, the users matching the search attribute.
     * 
     * @return Users
     */
    public Set<User> getUsers()
    {     
        // Options and the model provider must be set before this call, or the dereferences below
        // throw a NullPointerException.
        UserFeedOptions options = getUserFeedOptions();
        
        boolean profileSearch   = options.isCurrentUserProfile();
        String  profileID       = options.getProfileID();
        UserLocator uLocator    = (UserLocator) getUserModelProvider().getUserModel().getLocator();
        
        // The options pick one of three cases: no current-user flag and no profile ID means an
        // attribute search; a profile ID without the flag means a single lookup by ID; the flag
        // means the logged-in user. The first two share checkedUser, so only one of them runs per
        // reset. For example, a null profile ID with a search name and value yields every user the
        // locator finds for that pair.
        if (!profileSearch && profileID == null && checkedUser==false )
        {
            ListModel searchModel   = uLocator.findUsersByAttribute(options.getSearchAttributeName(), options.getSearchAttributeValue());                
            // A TreeSet keeps the users in natural order and drops entries that compare equal.
            _profileUsers           = new TreeSet<User>();
            
            for (Iterator<User> uIterator = (Iterator<User>) searchModel.iterator(); uIterator.hasNext();) 
            {
                User user = uIterator.next();                
                _profileUsers.add(user); 
            }
            checkedUser = true;
            
        } else if ( !profileSearch && profileID != null && checkedUser==false )
        {
            _profileUsers = new TreeSet<User>();
            // The profile ID becomes an ObjectID with a null key before the locator lookup.
            ObjectID objectID = getService().generateID( profileID, null);
            // An ID that names no user yields an empty set.
            User user = (User) uLocator.findByID(objectID);
            if (user != null)
                _profileUsers.add(user);
            checkedUser = true;
            
        } else if (profileSearch && checkedForLogin == false )
        {
            // The current user is resolved from the servlet request stored by setRequest.
            User onlyLoggedInUser   = getUserModelProvider().getCurrentUser(getRequest());
            _profileUsers           = new TreeSet<User>();
            
            if (onlyLoggedInUser != null) 
            {                
                _profileUsers.add(onlyLoggedInUser); // the current user is the only result
            }
            checkedForLogin = true;
        }
        
        // Callers get a read-only view, so they cannot change what later calls return.
        return Collections.unmodifiableSortedSet(_profileUsers);
     
    }    

    /**
     * Returns the group with the given profile ID or, if no profile ID
     * is given, the groups matching the search attribute.
     * 
     * @return Groups
     */
    @SuppressWarnings("unchecked")
    public Set<Group> getGroups()
    {
        UserFeedOptions options = getUserFeedOptions();
        
        String  profileID       = options.getProfileID();
        // Unlike getUsers, there is no current-user case. The locator is cast to GroupLocator only
        // for the search branch, while the ID branch uses plain findByID.
        Locator uLocator        = getUserModelProvider().getUserModel().getLocator();
                       
        // One flag covers both the search and the ID case, so only the first call after reset
        // queries the model.
        if ( checkedGroup == false && profileID == null) 
        {          
            
            ListModel searchModel   = ( (GroupLocator) uLocator).findGroupsByAttribute( options.getSearchAttributeName(), options.getSearchAttributeValue());                
            _profileGroups          = new TreeSet<Group>();           
            for (Iterator<Group> uIterator = (Iterator<Group>) searchModel.iterator(); uIterator.hasNext();) 
            {
                Group group = uIterator.next();                
                _profileGroups.add(group); 
            }  
            checkedGroup = true;
            
        } else if ( checkedGroup == false && profileID != null) {
            
            _profileGroups = new TreeSet<Group>();
            ObjectID objectID = getService().generateID( profileID, null);
            // An ID that names no group yields an empty set.
            Group group = (Group) uLocator.findByID(objectID);
            if (group != null)
                _profileGroups.add(group);
            checkedGroup = true;
            
        }
        // Read-only view of the shared group set, which getMembership may have filled instead.
        return Collections.unmodifiableSortedSet(_profileGroups);
     
    }   
    
    
    /**
     * Returns the groups the entity with the membership ID belongs to.
     * 
     * @return Users membership to groups
     */
    public Set<Group> getMembership()
    {
        UserFeedOptions options = getUserFeedOptions();
             
        String  membershipID    = options.getMembershipID();
         
        // Runs only when a membership ID is given and no membership lookup has run since reset.
        // The result replaces any groups getGroups stored in the shared set.
        if (checkedMembership == false && membershipID != null) 
        {           
            // The model receives an entity carrying only the ID built from the membership ID, with
            // a null key and no dates.
            EntityImpl userEntityToGetMembershipFor = new EntityImpl( membershipID, null, null, null);
            ListModel searchModel = getUserModelProvider().getUserModel().getMembership(userEntityToGetMembershipFor);                
            _profileGroups = new TreeSet<Group>();
            for (Iterator<Group> groupIterator = (Iterator<Group>) searchModel.iterator(); groupIterator.hasNext();) 
            {
                Group group = groupIterator.next();                
                _profileGroups.add(group); 
            }
            checkedMembership = true;            
        }
         
        return Collections.unmodifiableSortedSet(_profileGroups);
    } 
    
    /**
     * Get the identification service instance 
     * @return The identification service instance
     */
    protected IdentificationService getService() {
        // Looked up on first use and then kept for the life of this instance.
        if (idService == null)
            idService = com.ibm.mm.framework.persistence.Activator.getIdentificationService();
        return idService;
    }
}
