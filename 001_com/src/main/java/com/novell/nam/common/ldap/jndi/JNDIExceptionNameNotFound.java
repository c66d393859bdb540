/*
 * A JNDIException subtype callers can catch separately; all constructors delegate to the matching
 * JNDIException constructor without change.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionNameNotFound extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionNameNotFound(Throwable root, String message) { super(root, message); }

	public JNDIExceptionNameNotFound(Exception root) { super(root); }

	public JNDIExceptionNameNotFound(String message) { super(message); }
}
