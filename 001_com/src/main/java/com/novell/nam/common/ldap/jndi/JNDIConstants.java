package com.novell.nam.common.ldap.jndi;

/** 
 *  This class represents common constants used by the LDAP classes
 *
 * 
 */
public class JNDIConstants {
	// LDAP Attributes
	public static final String LDAP_ATTR_OBJECTCLASS = "objectClass";	
	/**
	 * LDAP attribute names are case-insensitive, so servers accept other casings of these.
	 */
	public static final String LDAP_ATTR_CN = "cn";
	public static final String LDAP_ATTR_SN = "sn";
}
