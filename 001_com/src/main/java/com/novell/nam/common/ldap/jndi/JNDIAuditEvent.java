package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;

/**
*
*  Represents an event worthy of audit capture by logging.
*
* 
*/

public class JNDIAuditEvent {
//******************************************************************************************************
//** Constants
//******************************************************************************************************
	// Levels
	// Audit events require the entry to be persisted within the log.
	// Various thresholds may be configured to enhance the output (volume and importance) on
	// each persistable event basis.
	// Debug is the most frequently emitted, while FATAL will be rarely
	// emitted.
	public static final int LEVEL_FATAL = 0;		// An action has occurred that will disable the target capability
	/**
	 * Lower numbers are more severe, from 0 for fatal to 3 for debug. Example: keeping levels at
	 * or below 1 keeps only FATAL and WARNING.
	 */
	public static final int LEVEL_WARNING = 1;	// An action has occurred in the past that prevented a user from
	// successfully completing an action.
	public static final int LEVEL_INFO = 2;		// General information related to either informational, warnings, or
	// errors.
	public static final int LEVEL_DEBUG = 3;		// Code flow of entries/exits and other internal data
	
	// Property keys
	public static final String KEY_TARGET = "target";
	/**
	 * Keys for getProperty; an event need not set all of them.
	 */
	public static final String KEY_SUBTARGET = "subTarget";
	public static final String KEY_TARGETTYPE = "targetType";
	public static final String KEY_STRING1 = "string1";
	public static final String KEY_STRING2 = "string2";
	public static final String KEY_STRING3 = "string3";
	public static final String KEY_LONG1 = "long1";
	public static final String KEY_GROUPING = "grouping";

//******************************************************************************************************
//** Members
//******************************************************************************************************	
	private int m_iId;
	/**
	 * The caller's map is kept by reference, not copied, so later changes to it show through
	 * getProperty.
	 */
	private HashMap<String, String>m_hmProperties;
	private int m_iLevel;
	
//******************************************************************************************************
//** IDs
//******************************************************************************************************
	// Rollups (grouping) - Person
	public static final int ID_AUDIT_INTRUDER_LOCKOUT = 0;
	// Rollups (grouping) - UserStore
	public static final int ID_AUDIT_USERSTORE_CONNECTION_LOST = 1;
	/**
	 * IDs must stay distinct, since getId is how each event's content requirements are chosen.
	 */
	public static final int ID_AUDIT_USERSTORE_CONNECTION_REESTABLISHED = 2;
	// Constructor - Requires the ID and property collection, which may be empty if not applicable for the event
	public JNDIAuditEvent (int iId, HashMap<String, String>hmProperties, int iLevel) {
		m_iId = iId;
		m_hmProperties = hmProperties;
		m_iLevel = iLevel;
	}
	
	// Method to return the ID of this event (used for determining content requirements)
	public int getId () {
		return m_iId;
	}
	
	// Method to return the value of a property of this event
	public String getProperty (String strKey) {
		// Returns null for a key that was never set; a null map given to the constructor makes
		// this throw NullPointerException.
		return m_hmProperties.get(strKey);
	}
	
	// Method to return the Level of this event (used for determining if publishable to log)
	public int getLevel () {
		return m_iLevel;
	}
}
