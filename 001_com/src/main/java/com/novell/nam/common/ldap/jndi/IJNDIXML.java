/*
 * Names the XML elements and attributes used to describe the connection-management state of a user
 * store manager and everything beneath it, and requires implementers to render that state through
 * toXML and toHTML. The indentation of the constants mirrors the nesting: a UserStoreManager holds
 * UserStores, each UserStore holds SearchContexts and Replicas, each Replica holds a
 * ConnectionPool, and each pool lists admin and user reservations and connections.
 * ConnectionReservation is declared at the top level, so the indentation does not tie its
 * attributes to a pool element.
 */
package com.novell.nam.common.ldap.jndi;

/**
 *  This interface is implemented by all JNDI classes, providing a consistent mechanism for 
 *  obtaining data related to their respective and sub-entities.  This includes load balancing
 *  connection pool statistics, connections contained within, etc.
 *
 * 
 */
public interface IJNDIXML {
	// Element names
	public static final String ELEMENT_USM = "UserStoreManager";
		/**
		 * Several elements use the same attribute value "id" (ATTR_US_ID, ATTR_USR_ID,
		 * ATTR_USRCP_ID, ATTR_USRC_ID and ATTR_CR_ID as well), so an attribute is told apart only
		 * by the element it appears on.
		 */
		public static final String ATTR_USM_ID = "id";
    public static final String ELEMENT_USM_TRUST_CONFIG = "TrustConfigDataStore";  
    public static final String ELEMENT_USM_USER_STORES = "UserStores";
    public static final String ELEMENT_USM_BINARY_ATTRIBUTES = "BinaryAttributes";
      /**
       * Indented one level deeper than BinaryAttributes, marking it as the entry repeated inside
       * that container.
       */
      public static final String ELEMENT_USM_BINARY_ATTRIBUTE = "BinaryAttribute";
	public static final String ELEMENT_US = "UserStore";
		public static final String ATTR_US_ID = "id";
		public static final String ATTR_US_SYSTEMID = "systemId";
		public static final String ATTR_US_DISPLAYNAME = "displayName";
		public static final String ATTR_US_DIRECTORYNAME = "directoryName";
		public static final String ATTR_US_ADMIN_USERNAME = "adminUserName";
		public static final String ATTR_US_IDLE_TIMEOUT = "idleTimeout";
		public static final String ATTR_US_BIND_TIMEOUT = "bindTimeout";
		public static final String ATTR_US_ALLOW_REBIND = "allowRebind";   
		public static final String ATTR_US_MAX_WAIT_RESERVATIONS = "maxWaitReservations";   
		public static final String ELEMENT_US_SEARCH_CONTEXTS = "SearchContexts";
		public static final String ELEMENT_US_REPLICAS = "Replicas";
			/**
			 * Replica, ConnectionPool and Connection each indent their attributes one level
			 * deeper; new constants should keep the matching depth so the nesting stays readable.
			 */
			public static final String ELEMENT_USR = "Replica";
				public static final String ATTR_USR_ID = "id";
				public static final String ATTR_USR_SYSTEMID = "systemId";
				public static final String ATTR_USR_DISPLAYNAME = "displayName";
				public static final String ATTR_USR_HOST = "host";
				public static final String ATTR_USR_PORT = "port";
				public static final String ATTR_USR_MAXCONNECTIONS = "maxConnections";
				public static final String ATTR_USR_DOSSL = "doSSL";
				public static final String ELEMENT_USRCP = "ConnectionPool";
					public static final String ATTR_USRCP_ID = "id";
					public static final String ATTR_USRCP_ADMIN_USERNAME = "adminUserName";
					public static final String ATTR_USRCP_MAXCONNECTIONS = "maxConnections";
					public static final String ATTR_USRCP_SKIP_COUNT = "skipCount";
					public static final String ATTR_USRCP_WAIT_RESERVATION_TIMEOUT = "waitResTimeout";
					public static final String ATTR_USRCP_WAIT_RESERVATION_SLEEP = "waitResSleep";
					public static final String ATTR_USRCP_WAIT_RESERVATION_SLEEP_ITER_COUNT = "waitResSleepIterCount";
					public static final String ATTR_USRCP_LOAD = "load";
					public static final String ELEMENT_USRCP_RESERVATIONS_ADMIN = "AdminReservations";
					public static final String ELEMENT_USRCP_RESERVATIONS_USER = "UserReservations";
					public static final String ELEMENT_USRCP_CONNECTIONS_ADMIN = "AdminConnections";
					public static final String ELEMENT_USRCP_CONNECTIONS_USER = "UserConnections";
					/**
					 * ATTR_USRC_TYPE takes one of the two values declared right under it, which
					 * are the same strings as the connection type values of ConnectionReservation.
					 */
					public static final String ELEMENT_USRC = "Connection";
					  public static final String ATTR_USRC_ID = "id";
					  public static final String ATTR_USRC_TYPE = "type";
					    public static final String ATTR_USRC_TYPE_VALUE_ADMIN = "admin";
					    public static final String ATTR_USRC_TYPE_VALUE_USER = "user";
					  public static final String ATTR_USRC_CHECKED_OUT = "checkedOut";
					  public static final String ATTR_USRC_CHECKED_OUT_AGE = "checkedOutAge";
					  public static final String ATTR_USRC_IDLE_AGE = "IdleAge";
					  public static final String ATTR_USRC_INVALIDATED_AGE = "InvalidatedAge";
			/**
			 * SearchContext is indented to sit inside SearchContexts under the UserStore, not
			 * under Replica, although it follows the replica constants.
			 */
			public static final String ELEMENT_SC = "SearchContext";
				public static final String ATTR_SC_ORDER = "order";
				public static final String ATTR_SC_SCOPE = "scope";
				public static final String ATTR_SC_CONTEXT = "context";
	public static final String ELEMENT_CR = "ConnectionReservation";
	  public static final String ATTR_CR_ID = "id";
	  public static final String ATTR_CR_CONNECTION_TYPE = "connectionType";
	    public static final String ATTR_CR_CONNECTION_TYPE_VALUE_ADMIN = "admin";
	    public static final String ATTR_CR_CONNECTION_TYPE_VALUE_USER = "user";
	  /**
	   * The reservation type attribute has the value "type", the same as ATTR_USRC_TYPE, and takes
	   * one of the four values declared beneath it.
	   */
	  public static final String ATTR_CR_RESERVATION_TYPE = "type";
	    public static final String ATTR_CR_RESERVATION_TYPE_VALUE_EXISTING = "existing";
	    public static final String ATTR_CR_RESERVATION_TYPE_VALUE_EXISTINGREBIND = "existingRebind";
	    public static final String ATTR_CR_RESERVATION_TYPE_VALUE_NONEXISTING = "nonExisting";
	    public static final String ATTR_CR_RESERVATION_TYPE_VALUE_WAIT = "wait";
	  public static final String ATTR_CR_CREATED_TIME = "createdTime";
	  public static final String ATTR_CR_AGE = "age";
	  /**
	   * Unlike the ATTR_CR_ names above, these carry ATTR_CRE_ and ATTR_CRW_ prefixes; the
	   * connection and fulfillment attributes each have a "none" value declared beneath them.
	   */
	  public static final String ATTR_CRE_CONNECTION = "connection";
	    public static final String ATTR_CRE_CONNECTION_VALUE_NONE = "none";
	  public static final String ATTR_CRW_SKIPPED = "skipped";
	  public static final String ATTR_CRW_GOOD_UNTIL = "goodUntil";
	  public static final String ATTR_CRW_FULFILLMENT_RESERVATION = "fulfillment";
	    public static final String ATTR_CRW_FULFILLMENT_RESERVATION_VALUE_NONE = "none";

	  
	// Connection management element methods
	/**
	 * Method to generate a String object containing the table
	 * data describing all of its sub-entities (virtual recursion).
	 * 
	 * @return a String containing the connection management data
	 * of itself and all sub-entities
	 * 
	 */
	public String toXML ();
	/**
	 * Companion to toXML; the interface fixes only that it returns a String, so each
	 * implementation decides the markup.
	 */
	public String toHTML ();

}
