package com.novell.nam.common.ldap.jndi;

/**
 * Reports that the LDAP store plugin of a directory type cannot be had.
 */
public class LDAPStorePluginException extends Exception {
	public static final long serialVersionUID = 1L;

	public LDAPStorePluginException(String message) { super(message); }

	public LDAPStorePluginException(String message, Throwable cause) { super(message, cause); }
}
