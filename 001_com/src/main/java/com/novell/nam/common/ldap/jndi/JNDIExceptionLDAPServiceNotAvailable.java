/*
 * A JNDIException subtype whose no-argument constructor uses a fixed message and no root, so
 * hasRoot returns false for it.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionLDAPServiceNotAvailable extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionLDAPServiceNotAvailable() { super("No LDAP connection available!"); }

	public JNDIExceptionLDAPServiceNotAvailable(Throwable root, String message) { super(root, message); }

	public JNDIExceptionLDAPServiceNotAvailable(Exception root) { super(root); }

	public JNDIExceptionLDAPServiceNotAvailable(String message) { super(message); }
}
