/*
 * A JNDIException subtype with no fields of its own; the root-only constructor reuses the root's
 * localized message as its message.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionRestrictedAccount extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionRestrictedAccount(Throwable root, String message) { super(root, message); }

	public JNDIExceptionRestrictedAccount(Exception root) { super(root); }

	public JNDIExceptionRestrictedAccount(String message) { super(message); }
}
