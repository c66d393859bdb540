/*
 * A JNDIException subtype with no state of its own; the single-argument root constructor reuses
 * the root's localized message.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionConnectionTimeout extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionConnectionTimeout(Throwable root, String message) { super(root, message); }

	public JNDIExceptionConnectionTimeout(Exception root) { super(root); }

	public JNDIExceptionConnectionTimeout(String message) { super(message); }
}
