/*
 * A JNDIException subtype adding no fields; the root-only constructor reads the root's localized
 * message, so that root must not be null.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionExpiredPassword extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionExpiredPassword(Throwable root, String message) { super(root, message); }

	public JNDIExceptionExpiredPassword(Exception root) { super(root); }

	public JNDIExceptionExpiredPassword(String message) { super(message); }
}
