/*
 * A JNDIException subtype with no extra state; the three constructors pass the root cause and
 * message straight to JNDIException unchanged.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionIncorrectPassword extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionIncorrectPassword(Throwable root, String message) { super(root, message); }

	public JNDIExceptionIncorrectPassword(Exception root) { super(root); }

	public JNDIExceptionIncorrectPassword(String message) { super(message); }
}
