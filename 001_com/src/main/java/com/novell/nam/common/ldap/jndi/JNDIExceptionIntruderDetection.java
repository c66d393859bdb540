/*
 * A distinct JNDIException subtype; the root-only constructor builds its message from the root's
 * localized message through JNDIException.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionIntruderDetection extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionIntruderDetection(Throwable root, String message) { super(root, message); }

	public JNDIExceptionIntruderDetection(Exception root) { super(root); }

	public JNDIExceptionIntruderDetection(String message) { super(message); }
}
