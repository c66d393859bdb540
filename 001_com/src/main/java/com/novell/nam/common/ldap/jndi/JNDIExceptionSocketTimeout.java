/*
 * A JNDIException subtype adding no state; its three constructors delegate directly to the
 * matching JNDIException constructor.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionSocketTimeout extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionSocketTimeout(Throwable root, String message) { super(root, message); }

	public JNDIExceptionSocketTimeout(Exception root) { super(root); }

	public JNDIExceptionSocketTimeout(String message) { super(message); }
}
