/*
 * A distinct JNDIException subtype; constructors forward root and message so toString appends the
 * root cause when one is given.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionSecretStoreLocked extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionSecretStoreLocked(Throwable root, String message) { super(root, message); }

	public JNDIExceptionSecretStoreLocked(Exception root) { super(root); }

	public JNDIExceptionSecretStoreLocked(String message) { super(message); }
}
