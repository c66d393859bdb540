/*
 * A distinct JNDIException subtype; each of its three constructors passes the root cause and
 * message straight to JNDIException.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionCommunication extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionCommunication(Throwable root, String message) { super(root, message); }

	public JNDIExceptionCommunication(Exception root) { super(root); }

	public JNDIExceptionCommunication(String message) { super(message); }

}
