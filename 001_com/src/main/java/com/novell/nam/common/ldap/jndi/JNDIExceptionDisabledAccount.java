/*
 * A catchable JNDIException subtype; constructors hand root and message to JNDIException, which
 * keeps the root for getRoot and toString.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionDisabledAccount extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionDisabledAccount(Throwable root, String message) { super(root, message); }

	public JNDIExceptionDisabledAccount(Exception root) { super(root); }

	public JNDIExceptionDisabledAccount(String message) { super(message); }
}
